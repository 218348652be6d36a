/*
 * start registers a receiver for the scan-results broadcast and then asks WifiManager to scan.
 * Whichever path ends the scan unregisters the receiver and calls resultListener, so
 * resultListener has to be set before start.
 */
package app.wifi.p2p;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * Runs one Wi-Fi scan and hands the networks seen to resultListener. A scan that cannot start
 * gives an empty list at once.
 */
public class P2pWifiFinder {
    public final Activity activity;
    public f.e.b.h.a_2 resultListener;

    public P2pWifiFinder(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver handle only one broadcast.
                activity.unregisterReceiver(this);
                resultListener.a(wifiManager.getScanResults());
            }
        };
        // Registered before startScan so that a results broadcast arriving quickly is not missed.
        activity.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            activity.unregisterReceiver(receiver);
            resultListener.a(new ArrayList<ScanResult>());
        }
    }
}
