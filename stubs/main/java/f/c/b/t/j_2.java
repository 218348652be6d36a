// Stand-in for Firebase Cloud Messaging's continuation (obfuscated f.c.b.t.j_2.a) that turns an
// InstanceIdResult task into its token.
package f.c.b.t;

import com.google.firebase.iid.InstanceIdResult;

import f.c.a.c.n.a_2;
import f.c.a.c.n.h_2;

public final class j_2 {
    public static final a_2<InstanceIdResult, String> a = new a_2<InstanceIdResult, String>() {
        @Override
        public String a(h_2<InstanceIdResult> task) {
            return task.k().token;
        }
    };

    private j_2() {
    }
}
