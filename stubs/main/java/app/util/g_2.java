// Stand-in for two Play services helpers under the obfuscated name the app calls: a_2.i is Preconditions.checkNotNull,
// a_2.p is GoogleSignIn.getSignedInAccountFromIntent (the account under "googleSignInAccount", else the status code under
// "googleSignInStatus", 12501 = cancelled).
package app.util;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import f.c.a.c.n.h_2;

public class g_2 {
    public static class a_2 {
        public static <T> T i(T reference, Object errorMessage) {
            if (reference == null)
                throw new NullPointerException(String.valueOf(errorMessage));
            return reference;
        }

        public static h_2<GoogleSignInAccount> p(Intent data) {
            h_2<GoogleSignInAccount> task = new h_2<>();
            GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra("googleSignInAccount");
            if (account != null)
                task.setResult(account);
            else
                task.setException(new ApiException(data == null ? 8 : data.getIntExtra("googleSignInStatus", 12501)));
            return task;
        }
    }
}
