/*
 * On cancel, asks the activity held by the camera-list holder to cancel its P2P camera search.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class CameraListCancelListener implements CancelListener {
    public final DiscoveredCameraListActivity.CameraListHolder holder;
    public CameraListCancelListener(DiscoveredCameraListActivity.CameraListHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onCancel() {
        holder.activity.cancelSearchP2pCamera();
    }
}
