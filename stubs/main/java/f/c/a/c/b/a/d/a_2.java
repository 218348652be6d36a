// Stand-in for Google sign-in's GoogleSignInClient, under the obfuscated name the app calls: c() is getSignInIntent(), the
// Intent of Google's account chooser; its result comes back to onActivityResult.
package f.c.a.c.b.a.d;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import f.c.a.c.n.h_2;

public class a_2 {
    private final GoogleSignInOptions options;

    public a_2(Context context, GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent c() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.g);
    }

    /** Signs out of Google: a task that completes at once. */
    public h_2<Void> signOut() {
        h_2<Void> task = new h_2<>();
        task.setResult(null);
        return task;
    }
}
