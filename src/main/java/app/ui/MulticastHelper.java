package app.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class MulticastHelper {
    public static WifiManager.MulticastLock lock;

    /*
     * acquire WiFi multicast lock so it can receive UDP broadcast packet
     */
    public static void acquireMulticastLock() {
        // don't need acquire again
        if (lock != null) return;
        //  get wifi manager to acquire multicast lock
        WifiManager wifi = (WifiManager) IpCameraRecorderApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With no WifiManager the lock stays null and the next call tries again. Otherwise the
        // null check means it is acquired at most once, keeping the reference count at one.
        if (wifi != null) {
            IpCameraRecorderApp.log(Log.DEBUG, "MulticastLock", "acquire");
            lock = wifi.createMulticastLock("multicast");
            lock.setReferenceCounted(true);
            lock.acquire();
        }
    }
}
