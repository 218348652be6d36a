package app.ui;

import android.os.Handler;
import android.util.Log;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

/**
 * Polls every 200 ms until Wi-Fi is connected to an SSID that differs from
 * viewModel.cameraWifiSsid, then ends discovery and refreshes the camera list.
 */
public class WifiRestoreRunnable implements Runnable {

    public final DiscoveredCameraListActivity activity;
    public final Handler handler;

    public WifiRestoreRunnable(DiscoveredCameraListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        String ssid = WifiStateReceiver.getSsid(activity.getApplicationContext());
        if (WifiStateReceiver.isWifiConnected() == true &&
                ssid != null && !ssid.equals(activity.viewModel.cameraWifiSsid)) {
            // Wifi connected - finish search cameras
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "waitForRestoreUserWifi: connected to " + WifiStateReceiver.getSsid(activity.getApplicationContext()));
            activity.hideSearchingFrame();
            activity.updateCameraList();
            activity.stopDiscovering();
        } else if (++activity.pendingCount == 25) {
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "waitForRestoreUserWifi: timeout, reconnecting to user WiFi: " + activity.viewModel.userWifiSsid);
            // Timeout - reconnect to user wifi and finish to search cameras
            WifiUtils.connectToWifi(activity.getApplicationContext(), activity.viewModel.userWifiSsid, activity.viewModel.userWifiPassword, null);
            handler.postDelayed(this, 200);
        } else {
            handler.postDelayed(this, 200);
        }
    }
}
