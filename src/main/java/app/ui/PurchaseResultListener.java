/*
 * Handles a failed purchase for PurchaseActivity by closing the view model's product store. It
 * then either finishes quietly, or logs an error event and shows an alert that finishes the
 * activity when closed.
 */
package app.ui;

import app.billing.PurchaseResult;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.PurchaseActivity;
import com.talvovio.ipcamerarecorder.R;

public class PurchaseResultListener implements ProductStore.PurchaseCallback {

    public final PurchaseActivity activity;

    public PurchaseResultListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(PurchaseResult error) {
        // The store is closed before any branch, so every error path, including the silent ones,
        // releases it.
        this.activity.viewModel.productStore.close();

        String message = null;
        if (error.responseCode == 1) {
            IpCameraRecorderApp.webApiLogEvent(11, "");
            this.activity.finish();
            return;
        }

        switch (error.responseCode) {
            case 2:
                message =  this.activity.getString(R.string.service_connection_error);
                break;
            case 7:
                this.activity.finish();
                return;
        }

        // Codes other than 1, 2 and 7 get the generic message: code 3, for example, yields
        // purchase_error formatted with 3 and the event payload {"error": 3}.
        if (message == null)
            message = this.activity.getString(R.string.purchase_error, error.responseCode);

        IpCameraRecorderApp.webApiLogEvent(12, "{\"error\": " + error.responseCode + "}");

        IpCameraRecorderApp.showAlertDialog(this.activity, message, new PurchaseErrorDialogCallback(this), R.string.close);
    }
}
