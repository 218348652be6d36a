package app.ui;

import android.util.Log;

import app.billing.PurchaseResult;

import com.android.billingclient.api.SkuDetails;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

import java.util.List;

/**
 * Holds the purchase screen's billing client (PurchaseActivity connects it), looks up the premium
 * subscription and passes failed purchases on to purchaseListener. Nothing here grants premium.
 */
public class ProductStore {
    /** Store id of the premium subscription. */
    public static final String PREMIUM_SKU = "premium";

    public interface SetupCallback {
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(SkuDetails skuDetails);

        void onError(PurchaseResult error);
    }

    public interface PurchaseCallback {
        void onError(PurchaseResult error);
    }

    /**
     * The client's PurchasesUpdatedListener. A purchase that does not end with OK goes to
     * purchaseListener.
     */
    public class PurchaseResultListener implements f.a.a.a.f_2 {
        @Override
        public void a(f.a.a.a.e_2 billingResult, List purchases) {
            IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: " + billingResult.a);
            if (billingResult.a != 0 && purchaseListener != null) {
                purchaseListener.onError(new PurchaseResult(billingResult.a));
            }
        }
    }

    public f.a.a.a.b billingClient;
    public final f.a.a.a.f_2 updatesListener = new PurchaseResultListener();
    public PurchaseCallback purchaseListener;

    /**
     * Looks up the premium subscription on the connected client and hands its details to the
     * callback; without a connection, or if the store does not list it, the callback gets the error.
     */
    public void runWhenConnected(SkuDetailsCallback callback) {
        if (!billingClient.a()) {
            callback.onError(new PurchaseResult(f.a.a.a.o.j.a));
            return;
        }
        SkuDetails skuDetails = billingClient.querySkuDetails("subs", PREMIUM_SKU);
        if (skuDetails == null) {
            // ITEM_UNAVAILABLE
            callback.onError(new PurchaseResult(4));
        } else {
            callback.onSkuDetails(skuDetails);
        }
    }

    public void close() {
        billingClient.endConnection();
    }
}
