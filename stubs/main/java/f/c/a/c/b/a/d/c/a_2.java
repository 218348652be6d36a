// Stand-in for Google sign-in's options extension (GoogleSignInOptionsExtensionParcelable), under the obfuscated name the app
// calls; a is its type.
package f.c.a.c.b.a.d.c;

public class a_2 {
    public final int a;

    public a_2(int type) {
        this.a = type;
    }
}
