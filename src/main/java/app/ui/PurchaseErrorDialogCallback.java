/*
 * Finishes the purchase activity once the error alert shown by PurchaseResultListener is closed;
 * the button value is not used.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class PurchaseErrorDialogCallback implements IpCameraRecorderApp.ResultCallback {
    public final PurchaseResultListener listener;

    public PurchaseErrorDialogCallback(PurchaseResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int which) {
        this.listener.activity.finish();
    }
}
