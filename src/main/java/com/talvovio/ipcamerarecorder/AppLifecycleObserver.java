/*
 * Tracks whether the app is in the foreground through ON_START and ON_STOP lifecycle events and
 * publishes this in a static flag. Each change is logged to the web API and the app status is
 * refreshed. Coming back to the foreground also reopens the internal cameras set up for this
 * device.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.ui.CameraHelper;

public class AppLifecycleObserver implements LifecycleObserver {
    public static boolean inForeground;

    public static boolean isInForeground() {
        return inForeground;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        IpCameraRecorderApp.log(Log.DEBUG, "AppLifecycleObserver", "onEnterBackground");
        inForeground = false;

        IpCameraRecorderApp.webApiLogEvent(3, "");
        IpCameraRecorderApp.updateAppStatus();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        IpCameraRecorderApp.log(Log.DEBUG, "AppLifecycleObserver", "onEnterForeground");
        inForeground = true;
        IpCameraRecorderApp.webApiLogEvent(2, "");
        IpCameraRecorderApp.updateAppStatus();

        // Reopens each enabled camera of type 4 whose stored device id equals this device's, using
        // its saved internal id and size.
        for (IpCamera cam : IpCameraRecorderApp.cameras) {
            if (cam.enabled &&
                    cam.cameraType == 4 && cam.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId)) {
                ((CameraHelper.InternalCameraManager) CameraHelper.cameraController).openCamera(cam.cameraId, cam.internalCameraId, cam.internalCameraWidth, cam.internalCameraHeight);
            }
        }
    }
}
