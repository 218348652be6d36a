/*
 * Dialog button handler that cancels its dialog, whichever button position is passed, so the
 * dialog's cancel listener fires.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;

public class DiscoveredCameraCancelListener implements DialogInterface.OnClickListener {

	public DiscoveredCameraCancelListener(DiscoveredCameraListActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		dialog.cancel();
	}
}
