/*
 * Runs a login either through a login button or through an already stored access token, and
 * reports the outcome to a SignInCallback kept in loginCallback. A successful button login, or a
 * token from signIn that passes its check, leads to requestUserDetails. That method asks for the
 * name and email fields and, on reply, stores them and reports success with the token string.
 * initCallbackManager has to run before bindLoginButton, because the button is registered with
 * callbackManager. Every report passes the same trailing value 2.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;

import com.facebook.login.widget.LoginButton;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

import org.json.JSONObject;

import java.util.Arrays;

public class FacebookSignInHelper {
  public String emailAddress = "";
  public String displayName = "";
  public f.b.g_2 callbackManager;
  public SignInCallback loginCallback;

  public void initCallbackManager() {
    callbackManager = f.b.g_2.a_2.l();
  }

  public final void requestUserDetails(f.b.a_2 accessToken) {
    IpCameraRecorderApp.log(Log.DEBUG, "SignInFacebook", "getUserDetails");

    f.b.n request = 
      f.b.n.m(accessToken, new f.b.n.e_2() {
        @Override
        public void onCompleted(JSONObject user) {
          if (user == null) { // the profile request failed
            loginCallback.onSignInError(false, null, 2);
            return;
          }
          // optString returns an empty string for a missing field, so success is reported even
          // when no email comes back.
          emailAddress = user.optString("email");
          displayName = user.optString("name");
          // Uses the loginCallback field, so a later bindLoginButton or signIn call changes which
          // callback receives a pending reply.
          loginCallback.onSignInSuccess(accessToken.getToken(), emailAddress, 2);
        }
      });
    Bundle parameters = new Bundle();
    parameters.putString("fields", "name, email");
    request.w(parameters);
    request.e();
  }

  public void bindLoginButton(LoginButton loginButton, SignInCallback callback) {
    loginCallback = callback;
    loginButton.setReadPermissions(Arrays.asList("email"));

    loginButton.d(callbackManager, 
                                               // Callback registration
                                               new f.b.j_2<f.b.f0.v>() {
                                                 @Override
                                                 public void onSuccess(f.b.f0.v result) {
                                                   requestUserDetails(result.getAccessToken());
                                                 }

                                                 @Override
                                                 public void onCancel() {
                                                   // Cancel passes true as the first argument; errors
                                                   // pass false, with the exception text as the
                                                   // message.
                                                   callback.onSignInError(true, null, 2);
                                                 }

                                                 @Override
                                                 public void onError(Exception error) {
                                                   callback.onSignInError(false, error.toString(), 2);
                                                 }
                                               });
  }

  public void signIn(SignInCallback callback) {
    loginCallback = callback;
    f.b.a_2 accessToken = 
            f.b.a_2.b();
    // Details are requested only when b() returns a non-null token whose d() is false; otherwise
    // the callback gets an error with false and no message.
    boolean isLoggedIn = (accessToken != null) && (!accessToken.d());
    if(isLoggedIn) {
      requestUserDetails(accessToken);
    } else {
      callback.onSignInError(false, null, 2);
    }
  }
}
