/*
 * Dialog button handler that cancels its dialog, whichever button is passed.
 */
package app.ui;

import android.content.DialogInterface;

public class GroupDialogCancelListener implements DialogInterface.OnClickListener {

	public GroupDialogCancelListener(GroupListFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
