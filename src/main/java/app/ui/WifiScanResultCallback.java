/*
 * Handles a finished Wi-Fi scan during camera discovery. It keeps the SSIDs that look like camera
 * networks and acts on the DiscoveredCameraListActivity reached through listener, which must be a
 * CameraListHolder. While the search is still running, a match makes the activity connect to the
 * first camera network. With no match, the search is either reported as a scan error, when the
 * result came within 100 ms of the scan start, or cancelled.
 */
package app.ui;

import android.net.wifi.ScanResult;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

import java.util.ArrayList;
import java.util.List;

public final class WifiScanResultCallback implements f.e.b.h.a_2 {

    public final WifiUtils.WifiStateListener listener;

    public WifiScanResultCallback(WifiUtils.WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(@NonNull List<ScanResult> results) {
        final List<String> cameraWiFiList = new ArrayList<>();
        for (ScanResult result : results) {
            IpCameraRecorderApp.log(Log.DEBUG, "P2pCamera", "WiFi found: " + result.SSID);
            // The whole SSID must be MV followed by 7 to 9 digits: MV1234567 matches, while MV123
            // and xMV1234567 do not.
            if (result.SSID.matches("^MV\\d{7,9}$")) {
                cameraWiFiList.add(result.SSID);
                IpCameraRecorderApp.log(Log.DEBUG, "P2pCamera", "Camera WiFi matched: " + result.SSID);
            }
        }
        DiscoveredCameraListActivity.CameraListHolder holder = (DiscoveredCameraListActivity.CameraListHolder)listener;
        // searchStopped is set by the timeout and error paths, so results that arrive after the search
        // stopped are ignored.
        if (!holder.outer.viewModel.searchStopped) {
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "searchP2pCameraWifi: found " + cameraWiFiList.toString());
            if (cameraWiFiList.size() > 0) {
                // Camera WiFi found - connect to WiFi
                holder.outer.viewModel.p2pDeviceId = WifiUtils.parseCameraId(cameraWiFiList.get(0));
                holder.outer.viewModel.cancelListener = new CameraListCancelListener(holder);
                holder.outer.connectToCameraWifi();
            } else {
                // Nanoseconds divided by 1,000,000 give milliseconds; for example, 50,000,000 ns
                // is 50 ms and takes the error path.
                long time = (System.nanoTime() - holder.startNanos) / 1000000;
                if (time < 100) {
                    // Camera WiFi not found - error in WiFi scanning?
                    IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "searchP2pCameraWifi: no camera WiFI found, time [ms]: " + time);
                    holder.outer.viewModel.searchStopped = true;
                    holder.outer.hideSearchingFrame();
                    IpCameraRecorderApp.showAlertDialog(holder.outer, holder.outer.getString(R.string.wifi_scan_error_info), new CameraListWifiListener(holder), R.string.ok);
                } else {
                    // Camera WiFi not found
                    IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "searchP2pCameraWifi: no camera WiFI found");
                    holder.outer.cancelSearchP2pCamera();
                }
            }
        }
    }
}
