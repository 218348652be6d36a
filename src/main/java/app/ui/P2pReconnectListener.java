/*
 * Receives the result of rejoining a P2P camera's WiFi network for DiscoveredCameraListActivity,
 * reading the SSID and the stop flag from the activity's viewModel. Both outcomes hide the
 * searching frame and log the result. A failure shows an alert naming the SSID and stops discovery
 * once the dialog reports a result. Success hands the activity to reconfigureP2pCamera.
 */
package app.ui;

import android.util.Log;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

/**
 * Handles the result of rejoining a P2P camera's WiFi. Both callbacks return early once
 * viewModel.searchStopped is set, so late results are ignored.
 */
public class P2pReconnectListener implements WifiUtils.WifiConnectListener {

    public final DiscoveredCameraListActivity activity;

    public P2pReconnectListener(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectError(int error) {
        if (activity.viewModel.searchStopped) return;
        activity.hideSearchingFrame();
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "reconnectToP2pCameraWifiAndReconfigure: " + activity.viewModel.cameraWifiSsid + " failed: " + error);
        IpCameraRecorderApp.showAlertDialog(activity, activity.getString(R.string.p2p_camera_wifi_connection_failed, activity.viewModel.cameraWifiSsid),
                new IpCameraRecorderApp.ResultCallback() {
                    // stopDiscovering runs whatever result the dialog reports.
                    @Override
                    public void onResult(int ret) {
                        // on connection failed, stop discovering
                        activity.stopDiscovering();
                    }
                }, R.string.ok);
    }

    @Override
    public void onConnected() {
        if (activity.viewModel.searchStopped) return;
        activity.hideSearchingFrame();
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "reconnectToP2pCameraWifiAndReconfigure: " + activity.viewModel.cameraWifiSsid + " connected!");
        DiscoveredCameraListActivity.reconfigureP2pCamera(activity);
    }
}
