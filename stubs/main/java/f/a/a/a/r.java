// Stand-in for the Play Billing library's BillingBroadcastReceiver (obfuscated f.a.a.a.r): hands each
// "com.android.vending.billing.PURCHASES_UPDATED" broadcast to the PurchasesUpdatedListener.
package f.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class r extends BroadcastReceiver {
    /** The PurchasesUpdatedListener. */
    public final f_2 a;
    /** Whether the receiver is registered. */
    public boolean b;
    /** The manager that holds this receiver. */
    public final s c;

    r(s manager, f_2 listener) {
        this.c = manager;
        this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        e_2 result = new e_2();
        result.a = f.c.a.c.i.n.a_2.d(intent.getExtras(), "BillingBroadcastManager");
        result.b = f.c.a.c.i.n.a_2.e(intent.getExtras(), "BillingBroadcastManager");
        // The stand-in store hands out no purchases.
        a.a(result, null);
    }
}
