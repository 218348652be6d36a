/*
 * Receives product details for PurchaseActivity and puts the price on screen. The "price" value
 * read from the details goes into the activity's view model, where it outlasts configuration
 * changes. It is then logged and set on priceTextView together with the localized month word. An
 * error is only logged with its response code, and the price view stays as it was.
 */
package app.ui;

import android.util.Log;

import app.billing.PurchaseResult;

import com.android.billingclient.api.SkuDetails;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.PurchaseActivity;
import com.talvovio.ipcamerarecorder.R;

public class PurchasePriceListener implements ProductStore.SkuDetailsCallback {

    public final PurchaseActivity activity;

    public PurchasePriceListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(SkuDetails skuDetails) {
        // The price string is kept in priceText and shown below as "<price> / <month>".
        this.activity.viewModel.priceText = skuDetails.b.optString("price");
        IpCameraRecorderApp.log(Log.ERROR, "PurchaseActivity", "getPremiumDetails: " + this.activity.viewModel.priceText + " / month");
        this.activity.priceTextView.setText(this.activity.viewModel.priceText + " / " + this.activity.getString(R.string.month));
    }

    @Override
    public void onError(PurchaseResult error) {
        IpCameraRecorderApp.log(Log.ERROR, "PurchaseActivity", "getPremiumDetails: error: " + error.responseCode);
    }
}
