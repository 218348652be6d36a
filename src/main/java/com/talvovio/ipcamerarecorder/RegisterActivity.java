/*
 * Account creation screen offering email and password, Google and Facebook sign-up. Every path
 * starts a web API register call, adds this activity as status listener and shows a dialog.
 * onForegroundTaskFinished then reads the error code, and for an account that already exists
 * retries as a login with the same email and password or the stored OAuth token. When opened with
 * REGISTER_ON_FINISH the screen belongs to first setup: it reports whether cameras were found,
 * starts the background service after success if configured, may go on to the intro screen, and
 * removes the found cameras when the user backs out.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.widget.LoginButton;

import app.util.g_2;
import app.ui.SignInCallback;
import app.ui.MoreFragment;
import app.ui.SignStateListener;

public class RegisterActivity extends AppCompatActivity implements SignStateListener, SignInCallback {

    /**
     * Set only by the account-exists errors before their login retry and cleared on every other
     * error; when true, success always goes to the main screen rather than the intro.
     */
    public boolean alreadyRegistered = false;
    /**
     * Read once from the REGISTER_ON_FINISH intent extra, false when the extra is absent.
     */
    public boolean registerOnFinish = false;
    /**
     * Filled by onSignInSuccess and reused when code 109 turns the OAuth registration into a
     * login.
     */
    public String oauthToken;
    public String oauthEmail;
    public int oauthProvider;
    public Button signUpButton;
    public EditText emailEditText;
    public EditText passwordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.register_activity_title);
        setContentView(R.layout.activity_register);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        registerOnFinish = getIntent().getBooleanExtra("REGISTER_ON_FINISH", false);
        signUpButton = findViewById(R.id.signUpEmail);
        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        // Each watcher passes its own new text and reads the other field, so the button follows
        // both fields; until the first edit the button keeps the state set by the layout.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignUpButton(RegisterActivity.this, s.toString(), passwordEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignUpButton(RegisterActivity.this, emailEditText.getText().toString(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The register call starts before the listener is added; onForegroundTaskFinished
                // handles the result and removes the listener.
                IpCameraRecorderApp.webApiRegister(emailEditText.getText().toString(), passwordEditText.getText().toString());
                IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
                IpCameraRecorderApp.showMessageDialog(RegisterActivity.this, getString(R.string.creating_an_account));
            }
        });
        findViewById(R.id.signUpGoogle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Nothing happens when googleSignIn is null; otherwise the result comes back to
                // onActivityResult under request code 1.
                if (IpCameraRecorderApp.googleSignIn != null) {
                    Intent intent = IpCameraRecorderApp.googleSignIn.client.c();
                    startActivityForResult(intent, 1);
                }
            }
        });
        final LoginButton loginButton = findViewById(R.id.login_button);
        // The Facebook LoginButton is bound to this activity, and the visible button tries signIn
        // first; success is forwarded to onSignInSuccess, while any error, cancel included, falls
        // back to clicking the LoginButton.
        IpCameraRecorderApp.facebookSignIn.bindLoginButton(loginButton, this);
        findViewById(R.id.signUpFacebook).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                IpCameraRecorderApp.facebookSignIn.signIn(new SignInCallback() {
                    @Override
                    public void onSignInSuccess(String idToken, String email, int provider) {
                        RegisterActivity.this.onSignInSuccess(idToken, email, provider);
                    }

                    @Override
                    public void onSignInError(boolean canceled, String errorMessage, int provider) {
                        loginButton.performClick();
                    }
                });
            }
        });
        if (registerOnFinish) {
            // The same camera-set query is repeated on success and on back; any camera found shows
            // an information dialog, while none offers a problem report or going on to register.
            IpCamera cameras[] = IpCameraRecorderApp.getCameraSet(1, 0, -1);
            if (cameras.length > 0) {
                new AlertDialog.Builder(RegisterActivity.this).setTitle(R.string.almost_ready).setMessage(getString(R.string.register_info)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();
            } else {
                new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.cameras_not_found).setPositiveButton(R.string.report_problem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MoreFragment.sendFeedback(RegisterActivity.this, true);
                    }
                }).setNegativeButton(R.string.register_first, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // close the dialog
                    }
                }).create().show();
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onForegroundTaskFinished() {
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onForegroundTaskFinished - error code: " + IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode);
        IpCameraRecorderApp.removeStatusListener(this);
        IpCameraRecorderApp.dismissProgressDialog();
        // Error code 0 means success; the listener was removed above, so each retry below adds it
        // afresh.
        int foregroundErrorCode = IpCameraRecorderApp.currentWebApiStatus().foregroundErrorCode;
        if (foregroundErrorCode == 0) {
            if (registerOnFinish) {
                if (IpCameraRecorderApp.globalConfig.runInBackground) {
                    MainService.start(RegisterActivity.this, "");
                }
            }
            // For example, one camera of type 4 during a fresh setup registration leads to the
            // intro screen; after a 106 or 109 retry, with two cameras, or outside setup, the main
            // screen is restarted instead.
            boolean goToIntroActivity = false;
            IpCamera [] cameras = IpCameraRecorderApp.getCameraSet(1, 0, -1);
            if (cameras != null && cameras.length == 1) {
                if (cameras[0].cameraType == 4) {
                    goToIntroActivity = true;
                }
            }
            if (!registerOnFinish || alreadyRegistered || !goToIntroActivity) {
                MainActivity.restart(RegisterActivity.this);
            } else {
                // The intro is started without finishing this screen.
                startActivity(new Intent(RegisterActivity.this, IntroActivity.class));
            }
        } else {
            // Reset on every error, so only 106 and 109 leave it set, just before their login
            // retry.
            alreadyRegistered = false;
            switch (foregroundErrorCode) {
                case 106:
                    alreadyRegistered = true;
                    // The login retry reads the fields' current text when OK is pressed and
                    // re-adds the listener removed at the top of this method.
                    IpCameraRecorderApp.showAlertDialog(RegisterActivity.this, getString(R.string.account_exists_you_will_be_logged_in), new IpCameraRecorderApp.ResultCallback() {
                        @Override
                        public void onResult(int code) {
                            IpCameraRecorderApp.webApiLogin(emailEditText.getText().toString(), passwordEditText.getText().toString());
                            IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
                            IpCameraRecorderApp.showMessageDialog(RegisterActivity.this, getString(R.string.logging_in));
                        }
                    }, R.string.ok);
                    break;
                case 107:
                    IpCameraRecorderApp.showAlertDialog(RegisterActivity.this, getString(R.string.password_is_incorrect), null, R.string.ok);
                    break;
                case 109:
                    alreadyRegistered = true;
                    // The same retry for an OAuth account, using the token, provider and email
                    // saved by onSignInSuccess.
                    IpCameraRecorderApp.showAlertDialog(RegisterActivity.this, getString(R.string.account_exists_you_will_be_logged_in), new IpCameraRecorderApp.ResultCallback() {
                        @Override
                        public void onResult(int code) {
                            IpCameraRecorderApp.webApiLoginOAuth(oauthToken, oauthProvider, oauthEmail, true);
                            IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
                            IpCameraRecorderApp.showMessageDialog(RegisterActivity.this, getString(R.string.logging_in));
                        }
                    }, R.string.ok);
                    break;
                default:
                    // Every unlisted code shows the message getErrorStr gives for it.
                    IpCameraRecorderApp.showAlertDialog(RegisterActivity.this, IpCameraRecorderApp.getErrorStr(foregroundErrorCode), null, R.string.ok);
                    break;
            }
        }

    }

    public static void updateSignUpButton(RegisterActivity activity, String email, String pass) {

        boolean enabled = !(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches());
        enabled = enabled && !pass.isEmpty();
        activity.signUpButton.setEnabled(enabled);

    }

    @Override
    public void onSignedChanged(boolean signIn, boolean signOut) {
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onSignedChanged - in: " + signIn + ", out: " + signOut);
    }

    /**
     * The alert shows whether or not the sign-in was canceled; a non-null message is added on a
     * new line below the failure text.
     */
    @Override
    public void onSignInError(boolean canceled, String errorMessage, int provider) {
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onFail - canceled: " + canceled + ", info: " + errorMessage + ", provider: " + provider);
        IpCameraRecorderApp.showAlertDialog(this, getString(R.string.failed_to_sign_up) + ((errorMessage != null) ? "\n" + errorMessage : ""), null, R.string.ok);
    }

    @Override
    public void onSignInSuccess(String token, String email, int provider) {

        oauthToken = token;
        oauthEmail = email;
        oauthProvider = provider;
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onSignIn, provider: " + provider);
        // Shows a progress dialog, unlike the email path, which shows a message dialog; both end
        // in onForegroundTaskFinished.
        IpCameraRecorderApp.webApiRegisterOAuth(token, provider, email);
        IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
        IpCameraRecorderApp.showProgressDialog(RegisterActivity.this, getString(R.string.creating_an_account), false, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to the Facebook callback manager first; only request code 1, started
        // by the Google button, goes on to the Google handler, with this activity set as its
        // listener just before.
        if (IpCameraRecorderApp.facebookSignIn != null) {
            IpCameraRecorderApp.facebookSignIn.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            IpCameraRecorderApp.googleSignIn.listener = this;
            IpCameraRecorderApp.googleSignIn.handleSignInResult(g_2.a_2.p(data));
        }

    }

    @Override
    public void onBackPressed() {
        // Backing out of setup registration removes every camera the query returns before the
        // screen closes.
        if (registerOnFinish) {
            IpCamera cameras[] = IpCameraRecorderApp.getCameraSet(1, 0, -1);
            for (IpCamera camera: cameras) {
                IpCameraRecorderApp.removeCamera(camera.cameraId);
            }
        }
        super.onBackPressed();
    }
}
