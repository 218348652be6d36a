/*
 * Dialog result callback that finishes the activity held by a PurchaseDialogState, whatever button
 * value it receives.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.PurchaseActivity;

public class PurchaseCloseCallback implements IpCameraRecorderApp.ResultCallback {
    public final PurchaseActivity.PurchaseDialogState owner;

    public PurchaseCloseCallback(PurchaseActivity.PurchaseDialogState owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int which) {
        this.owner.activity.finish();
    }
}
