/*
 * Logs the battery level and whether the device is plugged in, at debug level, each time a
 * broadcast arrives; it takes no other action and does not read the intent.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.AppUtils;

public class BatteryStatusReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    int batteryLevel = AppUtils.Preconditions.batteryLevel(context);
    boolean isPluggedIn = AppUtils.Preconditions.isPluggedIn(context);

    IpCameraRecorderApp
        .log(Log.DEBUG, "BatteryStatusReceiver",
            "Battery: " + batteryLevel + ", " + (isPluggedIn ? "charging" : "discharging"));
  }
}
