/*
 * Handles a dialog click, whatever the button index, by calling askForHost on the activity with a
 * cancel listener that shows the activity's search-failed dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class CameraListDialogListener implements DialogInterface.OnClickListener {
  public final DiscoveredCameraListActivity activity;

  public CameraListDialogListener(DiscoveredCameraListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.askForHost(new CancelListener() { 
      @Override
      public void onCancel() {
        DiscoveredCameraListActivity.showSearchFailedDialog(activity);
      }
    });
  }
}
