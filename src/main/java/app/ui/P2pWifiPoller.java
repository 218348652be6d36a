/*
 * Polls the P2P Wi-Fi configure state, reposting itself on the activity's discoverHandler every
 * 200 ms while it reads 1. On 3 it shows a restoring-Wi-Fi status with a scan-timeout callback,
 * resets pendingCount and starts WifiRestoreRunnable. Any other state logs an error, refreshes the
 * camera list, hides the search frame and shows an alert.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

public class P2pWifiPoller implements Runnable {
    public final DiscoveredCameraListActivity activity;

    public P2pWifiPoller(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int wifiState = IpCameraRecorderApp.getP2pWifiConfigureState();
        // 1: configuring still in progress, 3: camera configured, anything else: failure
        if (wifiState == 1)
            activity.discoverHandler.postDelayed(this, 200);
        else if (wifiState == 3) {
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "P2P camera configured!");
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "waitForRestoreUserWifi");
            activity.showSearchingStatus(new ScanTimeoutCallback(activity), activity.getString(R.string.restoring_wifi_connection));
            activity.pendingCount = 0;
            // A no-argument Handler binds to the Looper of the thread this run executes on.
            Handler handler = new Handler();
            handler.postDelayed(new WifiRestoreRunnable(activity, handler), 200);
        } else {
            IpCameraRecorderApp.log(Log.ERROR, "DiscoveredCameraListAct", "P2P camera configure failed! " + wifiState);
            activity.updateCameraList();
            activity.hideSearchingFrame();
            // The state value is appended in parentheses, and pressing OK runs the view model's
            // cancel listener.
            IpCameraRecorderApp.showAlertDialog(
                    activity,
                    activity.getString( R.string.p2p_cameera_wifi_configure_failed ) + " (" + wifiState + ")",
                    new IpCameraRecorderApp.ResultCallback() {
                        @Override
                        public void onResult(int resultCode) {
                            activity.viewModel.cancelListener.onCancel();
                        }
                    },
                    R.string.ok);
        }
    }
}
