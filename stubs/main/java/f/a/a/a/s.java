// Stand-in for the Play Billing library's BillingBroadcastManager (obfuscated f.a.a.a.s): the context and its purchases-updated receiver.
package f.a.a.a;

import android.content.Context;

public class s {
    public final Context a;
    public final r b;

    public s(Context context, f_2 listener) {
        this.a = context;
        this.b = new r(this, listener);
    }
}
