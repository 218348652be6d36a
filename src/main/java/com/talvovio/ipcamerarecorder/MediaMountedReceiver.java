/*
 * Recomputes the app's data storage paths whenever this receiver gets a broadcast; the intent's
 * action and extras are ignored.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaMountedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IpCameraRecorderApp.log(Log.DEBUG, "MediaMountedReceiver", "onReceive");
        IpCameraRecorderApp.updateAppDataPaths();
    }
}
