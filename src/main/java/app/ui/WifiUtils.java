/*
 * Static Wi-Fi helpers for camera discovery: asking for and checking the fine location permission,
 * reading a camera id out of a camera network's SSID, and starting a connection whose outcome goes
 * to an optional WifiConnectListener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

import f.e.b.f_2;

public class WifiUtils {

    public interface WifiConnectListener {
        void onConnected();
        void onConnectError(int errorCode);
    }

    public interface WifiStateListener {
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        // Below API 23 (M) there are no runtime permissions, so nothing is requested, and
        // hasLocationPermission returns true there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    requestCode);
            IpCameraRecorderApp.log(Log.DEBUG, "WifiScanner", "Request location (wifi) permission");
        }
    }

    public static boolean hasLocationPermission(Context context) {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    // Parse camera ID from Wi-Fi SSID
    public static int parseCameraId(String cameraWiFi) {
        // Drops the first two characters and parses the rest: MV1234567 gives 1234567. Nine digits
        // fit in an int, and a rest that is not a number throws NumberFormatException.
        return Integer.parseInt(cameraWiFi.substring(2));
    }

    /**
     * Logs the SSID, hands SSID and password to f_2 and starts it. The result goes to listener, if any.
     */
    public static void connectToWifi(Context context, String ssid, String password, final WifiConnectListener listener) {
        IpCameraRecorderApp.log(Log.DEBUG, "P2pCamera", "connectToWifi: " + ssid);
        f_2 wifiFinder = new f_2(context);
        wifiFinder.i = ssid;
        wifiFinder.j = password;
        // a reports success and b reports an error code; each is forwarded only when a listener
        // was given, so a null listener, as WifiRestoreRunnable passes, drops the result.
        wifiFinder.m = new f.e.b.g.b() {
            @Override
            public void a() {
                if (listener != null) listener.onConnected();
            }

            @Override
            public void b(int errorCode) {
                if (listener != null) listener.onConnectError(errorCode);
            }
        };
        wifiFinder.a();
    }
}
