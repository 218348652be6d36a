// Stand-in for the Facebook SDK's CallbackManager, under the obfuscated name the app calls. The app also calls its nested
// name a_2 for the factory (l() = CallbackManager.Factory.create()) and for three Play services helpers used by Google
// sign-in (e = Preconditions.checkNotEmpty, b = Preconditions.checkArgument, n = GoogleSignIn.getClient); one class holds both.
package f.b;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface g_2 {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class a_2 {
        public static g_2 l() {
            return new f.b.e0.d_2();
        }

        public static String e(String string) {
            if (string == null || string.isEmpty())
                throw new IllegalArgumentException("Given String is empty or null");
            return string;
        }

        public static void b(boolean expression, Object errorMessage) {
            if (!expression)
                throw new IllegalArgumentException(String.valueOf(errorMessage));
        }

        public static f.c.a.c.b.a.d.a_2 n(Context context, GoogleSignInOptions options) {
            return new f.c.a.c.b.a.d.a_2(context, options);
        }
    }
}
