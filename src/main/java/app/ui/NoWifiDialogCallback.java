/*
 * Runs when the no-Wi-Fi warning from SearchClickListener is closed, whichever button was used,
 * and still opens the discovered-camera list in mode 1, finishing the host activity.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class NoWifiDialogCallback implements IpCameraRecorderApp.ResultCallback {

    public final SearchClickListener searchClickListener;

    public NoWifiDialogCallback(SearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    @Override
    public void onResult(int which) {
        AddCameraFragment.openDiscoveredCameras(this.searchClickListener.fragment, this.searchClickListener.activity, 1);
    }
}
