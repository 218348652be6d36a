/*
 * Builds a Google Sign-In client from the library's default options with the app's server client
 * id swapped in, then turns a finished sign-in task into a SignInCallback call. connect must run
 * before client is used, and listener must be set before handleSignInResult runs. On success two
 * account values are stored in userId and email and passed to onSignInSuccess; on ApiException
 * onSignInError gets the exception text.
 */
package app.ui;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

public class GoogleSignInHelper {
    public String userId = "";
    public String email = "";

    public SignInCallback listener;
    public f.c.a.c.b.a.d.a_2 client;

    public void connect() {
        Context context = IpCameraRecorderApp.getAppContext();
        // Build sign-in options from the default ones, using the app's server client id.
        GoogleSignInOptions defaults = GoogleSignInOptions.p;
        Objects.requireNonNull(defaults, "null reference");
        // A new set, so adding and removing scopes below leaves the defaults' collection
        // untouched.
        HashSet<Scope> scopes = new HashSet<>(defaults.b);
        boolean requestCodeFlag = defaults.e;
        boolean forceRefreshFlag = defaults.f_3;
        String serverClientId = defaults.g;
        Account account = defaults.c;
        String hostedDomain = defaults.h;
        Map<Integer, f.c.a.c.b.a.d.c.a_2> extensions = GoogleSignInOptions.K(defaults.i);
        String logSessionId = defaults.j;
        String clientId = IpCameraRecorderApp.getAppContext().getString(R.string.server_webapi_client_id);
        f.b.g_2.a_2.e(clientId);
        // The condition passed is true only when the defaults carry no server client id or the
        // same one as the app's.
        f.b.g_2.a_2.b(serverClientId == null || serverClientId.equals(clientId), "two different server client ids provided");
        scopes.add(GoogleSignInOptions.l);
        if (scopes.contains(GoogleSignInOptions.o)) {
            Scope redundantScope = GoogleSignInOptions.n;
            if (scopes.contains(redundantScope)) {
                scopes.remove(redundantScope);
            }
        }
        if (account == null || !scopes.isEmpty()) {
            scopes.add(GoogleSignInOptions.m);
        }

        // The rebuilt options use the app's clientId in place of the default one and pass the
        // adjusted scope set as a list.
        client = f.b.g_2.a_2.n(context, new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                requestCodeFlag, forceRefreshFlag, clientId, hostedDomain, extensions, logSessionId));
    }

    public final void handleSignInResult(f.c.a.c.n.h_2<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.l(ApiException.class);
            userId = account.J();
            email = account.I();
            IpCameraRecorderApp.log(Log.DEBUG, "SignInGoogle", "signInResult:success");
            listener.onSignInSuccess( account.K(), account.J(), 1 );
        } catch (ApiException e) {
            IpCameraRecorderApp.log( Log.WARN, "SignInGoogle", "signInResult:failed code=" + e.a() );
            // false goes to the exception flag and 1 to signType, the same sign type as on
            // success.
            listener.onSignInError( false, e.toString(), 1 );
        }
    }

}
