// Stand-in for the outside Wi-Fi connection helper library's connector (obfuscated f.e.b.f):
// joins the network i with password j through the platform WifiManager and tells m the result.
package f.e.b;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    public final WifiManager wifiManager;
    /** SSID */
    public String i;
    /** password, "" for an open network */
    public String j;
    /** result listener, may be null */
    public f.e.b.g.b m;

    public f_2(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Starts joining; the result comes on the main thread once the phone is on i, or after 30 s. */
    public void a() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + i + "\"";
        if (j == null || j.isEmpty())
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        else
            config.preSharedKey = "\"" + j + "\"";
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            if (m != null) m.b(1);
            return;
        }
        wifiManager.reconnect();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            int checks = 0;

            @Override
            public void run() {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && info.getSSID() != null && info.getSSID().replace("\"", "").equals(i)) {
                    if (m != null) m.a();
                } else if (++checks < 60) {
                    handler.postDelayed(this, 500);
                } else if (m != null) {
                    m.b(2);
                }
            }
        });
    }
}
