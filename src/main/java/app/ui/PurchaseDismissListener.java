/*
 * Serves as the error alert's callback in BillingSetupListener and finishes the ConnectCallback's
 * activity for any result value.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.PurchaseActivity.ConnectCallback;

public class PurchaseDismissListener implements IpCameraRecorderApp.ResultCallback {
    public final ConnectCallback owner;

    public PurchaseDismissListener(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result) {
        owner.activity.finish();
    }

}
