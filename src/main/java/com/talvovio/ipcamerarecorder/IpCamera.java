/*
 * Plain data holder for one camera as handed back by the native camera set, covering network
 * cameras and internal device cameras, with helpers for the display name and for telling whether
 * an internal camera belongs to this device.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;

import java.util.Date;

public class IpCamera {
    public int cameraId;
    public String name;
    public int cameraType; // 4 = Internal device cam
    public int p2pDeviceId;
    public String host;
    public int port;
    public String user;
    public String password;
    public boolean enabled;
    public boolean selected;
    public String rtspUrl;

    public int internalCameraId; // for internal cam type
    public int internalCameraWidth;
    public int internalCameraHeight;
    public int internalCameraRotation;
    public String internalCameraDeviceId;

    public ImageParams imageParams;

    public Date requestedArchiveEndDate = null;
    
    /**
     * An empty name falls back to a localized placeholder string.
     */
    public String getCameraName(Context context) {
        return this.name.isEmpty() ?
            context.getResources().getString(R.string.no_name_with_brackets) : name;
    }

    /**
     * True only for type 4 cameras whose internal device id equals this device's id, which leaves
     * out internal cameras of other devices on the same account.
     */
    public boolean isOwnInternalCamera() {
        return cameraType == 4 && internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId);
    }
}
