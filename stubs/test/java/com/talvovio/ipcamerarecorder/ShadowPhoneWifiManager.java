/*
 * Part of the host (the phone) under Robolectric: a phone's WifiManager.getDhcpInfo never answers
 * null (without a Wi-Fi connection its fields are 0), while Robolectric's ShadowWifiManager
 * answers null until a test sets one. IpCameraRecorderApp.onCreate reads it at every start.
 */
package com.talvovio.ipcamerarecorder;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowPhoneWifiManager extends ShadowWifiManager {
    @Override
    @Implementation
    protected DhcpInfo getDhcpInfo() {
        DhcpInfo dhcpInfo = super.getDhcpInfo();
        return dhcpInfo != null ? dhcpInfo : new DhcpInfo();
    }
}
