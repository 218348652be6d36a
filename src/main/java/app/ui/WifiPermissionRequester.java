/*
 * Result callback that ignores the result value, logs, and calls
 * WifiUtils.requestLocationPermission for the activity, passing 1.
 */
package app.ui;

import android.util.Log;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class WifiPermissionRequester implements IpCameraRecorderApp.ResultCallback {
  public final DiscoveredCameraListActivity activity;

  public WifiPermissionRequester(DiscoveredCameraListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(int ignored) {
    IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "checkConnectedWifiPermission: ask for missing permission");
    WifiUtils.requestLocationPermission(activity, 
                                      1);
  }
}
