/*
 * Result callback for the discovered-camera list that ignores the result value, logs a debug line
 * and asks WifiUtils to request the location permission for that activity with argument 2.
 */
package app.ui;

import android.util.Log;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class CameraListPermissionListener implements IpCameraRecorderApp.ResultCallback {
    public final DiscoveredCameraListActivity activity;
    public CameraListPermissionListener(DiscoveredCameraListActivity act) { activity = act; }
    @Override
    public void onResult( int requestData ) {
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "checkConnectedWifiPermission: ask for missing permission" );
        WifiUtils.requestLocationPermission(activity, 2);
    }
}
