/*
 * Handles the search button on the add-camera screen. With Wi-Fi connected it opens the
 * discovered-camera list in mode 1 at once. Otherwise it shows the no-Wi-Fi warning, whose
 * NoWifiDialogCallback opens the same list when closed, so both paths end there. The stored
 * fragment and activity are also used by that callback.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.R;

public class SearchClickListener implements View.OnClickListener {

    public final AddCameraFragment fragment;
    public final FragmentActivity activity;

    public SearchClickListener(AddCameraFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (WifiStateReceiver.isWifiConnected()) {
            AddCameraFragment.openDiscoveredCameras(fragment, activity, 1);
        }
        else {
            IpCameraRecorderApp.showAlertDialog(activity, fragment.getString(R.string.no_wifi_on_discover_warning), new NoWifiDialogCallback(this), R.string.ok);
        }
    }
}
