/*
 * Runnable that refreshes the activity's camera image parameters and reposts itself every 200 ms
 * on pauseHandler. It stops only once it is removed from that handler.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class DiscoveredCameraRefreshTask implements Runnable {

    public final DiscoveredCameraListActivity activity;

    public DiscoveredCameraRefreshTask(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshCameraImageParams();
        this.activity.pauseHandler.postDelayed(this, 200);
    }
}
