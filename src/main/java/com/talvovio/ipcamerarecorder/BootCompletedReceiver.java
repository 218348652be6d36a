/*
 * Writes one debug log line whenever it receives a broadcast; it ignores the intent and starts
 * nothing.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Triggered when system is booted completely.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    IpCameraRecorderApp.log(Log.DEBUG, "BootCompletedReceiver", "onReceive");

  }

}
