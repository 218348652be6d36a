/*
 * Handles the end of billing setup for the purchase screen. On a zero code it logs success, closes
 * the progress dialog and asks the activity's product store to run a PurchasePriceListener once
 * connected. On any other code it closes the dialog and shows an error alert whose close action
 * finishes the activity through PurchaseDismissListener.
 */
package app.ui;

import android.app.Activity;
import android.util.Log;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.PurchaseActivity;
import com.talvovio.ipcamerarecorder.PurchaseActivity.ConnectCallback;
import com.talvovio.ipcamerarecorder.R;

public class BillingSetupListener implements f.a.a.a.c_2 {
	public final ProductStore.SetupCallback callback;

	public BillingSetupListener(ProductStore productStore, ProductStore.SetupCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void a(final f.a.a.a.e_2 billingResult) {
		// Both branches cast callback to ConnectCallback, so the SetupCallback given to the
		// constructor must be one, or a ClassCastException is thrown; the error alert shows the
		// non-zero code and the log shows billingResult.b.
		if (billingResult.a == 0) {
			IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "connect::onBillingSetupFinished: OK");
			ConnectCallback connectCallback = (ConnectCallback) callback;
			IpCameraRecorderApp.dismissProgressDialog();
			PurchaseActivity activity = connectCallback.activity;
			activity.viewModel.productStore.runWhenConnected(new PurchasePriceListener(activity));
		} else {
			IpCameraRecorderApp.log(Log.ERROR, "ProductStore", "connect::onBillingSetupFinished: error: " + billingResult.b);
			ConnectCallback connectCallback = (ConnectCallback) callback;
			IpCameraRecorderApp.dismissProgressDialog();
			Activity activity = connectCallback.activity;
			IpCameraRecorderApp.showAlertDialog(activity, activity.getString(R.string.connecting_error, Integer.valueOf(billingResult.a)),
					new PurchaseDismissListener(connectCallback), R.string.close);
		}
	}

}
