// Stand-in for the Play Billing library's BillingClientImpl (obfuscated f.a.a.a.b), with the few members the
// app's inlined billing code reads. PurchaseActivity connects it to the Play Store service itself; under test
// there is a Play Store only if the test installs one. What that store answers is in the two static fields
// below: nothing in the app sets them, only a test does. It never reports a completed purchase.
package f.a.a.a;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class b {
    /** Price the Play Store lists for a product; null: it lists none. Set by a test only. */
    public static String storePrice;
    /** Response code the Play Store gives a buy request; 0 opens its purchase screen. Set by a test only. */
    public static int storeBuyResponse;

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version, passed to the Play Store. */
    public final String b;
    public final s d;
    public final Context e;
    public final Context f_3;
    public n h;
    /** Features the connected Play Store supports: subscriptions, subscription update, extra params,
     *  api 9, multi-item/offer tokens, api 15, pending purchases. */
    public boolean i, j, l, m, o, p, q;

    public b(String version, Context context, f_2 listener) {
        this.b = version != null ? version : "3.0.3";
        this.e = context.getApplicationContext();
        this.f_3 = this.e;
        this.d = new s(this.e, listener);
    }

    /** isReady */
    public boolean a() {
        return a == 2;
    }

    /** Hands a result to the PurchasesUpdatedListener. */
    public void b(e_2 billingResult) {
        d.b.a.a(billingResult, null);
    }

    /** Runs a request to the Play Store and returns its answer. */
    public Future c(Callable callable, long timeoutMillis, Runnable onTimeout) {
        FutureTask task = new FutureTask(callable);
        task.run();
        return task;
    }

    /** querySkuDetails for one product: its details as the Play Store lists them, or null. */
    public SkuDetails querySkuDetails(String skuType, String sku) {
        if (storePrice == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("price", storePrice);
            json.put("packageName", e.getPackageName());
            return new SkuDetails(json.toString());
        } catch (JSONException ex) {
            return null;
        }
    }

    /** endConnection */
    public void endConnection() {
        if (d.b.b) {
            d.a.unregisterReceiver(d.b);
            d.b.b = false;
        }
        if (h != null) {
            f_3.unbindService(h);
            h = null;
        }
        a = 3;
    }

    /** The Play Store's answer to a buy request. */
    Bundle buyIntent() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", storeBuyResponse);
        return bundle;
    }
}
