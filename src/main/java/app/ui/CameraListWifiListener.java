/*
 * Result callback that ignores its value and tells the activity reached through the camera-list
 * holder to stop discovering.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class CameraListWifiListener implements IpCameraRecorderApp.ResultCallback {
    public final DiscoveredCameraListActivity.CameraListHolder holder;

    public CameraListWifiListener(DiscoveredCameraListActivity.CameraListHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(int value) {
        holder.activity.stopDiscovering();
    }
}
