/*
 * Handles a dialog click, whatever the button index, by calling searchForCameras on the activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class CameraListRetryListener implements DialogInterface.OnClickListener {
  public final DiscoveredCameraListActivity activity;

  public CameraListRetryListener(DiscoveredCameraListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.searchForCameras();
  }
}
