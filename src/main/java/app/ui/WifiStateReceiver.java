/*
 * Tracks Wi-Fi connectivity in two static flags. onReceive sets them from each connectivity
 * broadcast, and isWifiConnected seeds them once from ConnectivityManager when no broadcast has
 * arrived yet. When a broadcast changes the state, the receiver updates the app's offline flag and
 * sends a local WIFI_STATUS_EVENT. It also records the DHCP address, netmask and gateway on
 * connect, then refreshes the app status. isWifiConnectedNow takes a live reading that is compared
 * with the cached value and logged when the two differ.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class WifiStateReceiver extends BroadcastReceiver
{

	/**
	 * initialized is set by the first broadcast or the first successful seed; connected holds the
	 * last known state and starts false.
	 */
	public static boolean initialized, connected;

	// reverse from Network byte order to Host byte order
	public static String intToIp(int i) {
        // Reversing and then writing big-endian puts the lowest byte first, so 0x0101A8C0 gives
        // bytes C0 A8 01 01, shown as 192.168.1.1.
        byte[] bytes = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(i)).array();
        String ip = "";
        InetAddress addr = null;
        if (bytes.length == 4) {
            try {
                addr = InetAddress.getByAddress(bytes);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            ip = addr.getHostAddress();
        }
        return ip;
    }


	/**
	 * Strips one pair of surrounding double quotes, so "\"Cams\"" becomes Cams; an unquoted name
	 * is returned as is, and null comes back when there is no connection info or SSID.
	 */
	public static String getSsid(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);	
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null && info.getSSID() != null) {
			String ssid = info.getSSID();
			if (ssid.startsWith("\"") && ssid.endsWith("\"")){
				ssid = ssid.substring(1, ssid.length()-1);
			}
			return ssid;
		}

		return null;
	}

	public static boolean isWifiConnected()
	{
		Context context = IpCameraRecorderApp.getAppContext();
		// The seed is retried until a Wi-Fi NetworkInfo is found. After that the cached value is
		// returned even when the live check disagrees, and the disagreement is only logged.
		if (!initialized) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiInfo != null) {
					connected = wifiInfo.isConnected();
					initialized = true;
				}
			}
		}
		boolean connectedNow = isWifiConnectedNow(context);
		if (connected != connectedNow) {
			IpCameraRecorderApp.log(Log.ERROR, "WifiStateReceiver", "connected "+connected+" != connectedNow2: "+connectedNow);
		}
		return connected;
	}

	public static boolean isWifiConnectedNow(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;

		// From API 23 only the active network is checked, so true means it uses Wi-Fi transport;
		// older versions use the Wi-Fi NetworkInfo's own connected flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = cm.getActiveNetwork();
			NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
			if (capabilities == null)
				return false;

			return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
		} else {
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo == null)
				return false;
			return wifiInfo.isConnected();
		}
	}

	/**
	 * Called from onReceive only after a change to connected; it passes the converted values to
	 * setNetworkData.
	 */
	public static void logDhcpInfo(Context context)
	{
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wm.getDhcpInfo();
		String ip = intToIp(dhcpInfo.ipAddress);
		String mask = intToIp(dhcpInfo.netmask);
		String gate = intToIp(dhcpInfo.gateway);
		IpCameraRecorderApp.log(Log.DEBUG, "WifiStateReceiver",
		"IP Address: " + ip +
		", Netmask: " + mask +
		", Gateway: " + gate);

		IpCameraRecorderApp.setNetworkData(ip, mask, gate);

	}

    @Override
	public void onReceive(Context context, Intent intent)
	{
		// Setting initialized first stops isWifiConnected from replacing the broadcast-driven
		// state with its one-time seed.
		initialized = true;
		NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		boolean broadcastConnected = netInfo != null && netInfo.isConnected();
		boolean queriedConnected = isWifiConnectedNow(context);
		if (broadcastConnected != queriedConnected) {
			IpCameraRecorderApp.log(Log.ERROR, "WifiStateReceiver", "connectedNow1: "+broadcastConnected+" != connectedNow2: "+queriedConnected);
		}
		// The broadcast's NetworkInfo wins, and queriedConnected only feeds the log. A missing extra
		// counts as disconnected.
		boolean connectedNow = broadcastConnected;
		// Only a change from the cached value triggers the side effects below. For example, with
		// cached false, a connected broadcast clears offline, sends the event with true and
		// records the DHCP data, and a second identical broadcast then does nothing more.
		boolean hasChanged = connectedNow != connected;
		connected = connectedNow;

		if(hasChanged) {
			IpCameraRecorderApp.log(Log.DEBUG, "WifiStateReceiver", "Connected: " + connected);
			IpCameraRecorderApp.offline = !connected;

            Intent wifiStatusIntent = new Intent("WIFI_STATUS_EVENT");
			wifiStatusIntent.putExtra("WIFI_STATUS_CONNECTED", connected);

            LocalBroadcastManager.getInstance(context).sendBroadcast(wifiStatusIntent);

            if (connected) {
            	logDhcpInfo(context);
            }
            IpCameraRecorderApp.updateAppStatus();
		}
	}
}
