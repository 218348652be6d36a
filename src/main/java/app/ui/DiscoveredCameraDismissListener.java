/*
 * Dialog button handler that dismisses its dialog on any button; unlike cancel, dismissing does
 * not fire the dialog's cancel listener.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class DiscoveredCameraDismissListener implements DialogInterface.OnClickListener {

	public DiscoveredCameraDismissListener(DiscoveredCameraListActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		dialog.dismiss();
	}
}
