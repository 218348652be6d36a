/*
 * Single-method callback that passes an array of IpCamera objects to its implementer.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.IpCamera;

public interface CameraListCallback {
    void onCamerasLoaded(IpCamera [] cameras);
}
