/*
 * Dialog button handler that renames a group: it sets the new name on the group object, saves it
 * through IpCameraRecorderApp, then redraws that group's row.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.talvovio.ipcamerarecorder.Group;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class RenameGroupListener implements DialogInterface.OnClickListener {

	public final GroupListFragment fragment;
	public final Group group;
	public final EditText nameField;
	public final int position;

	public RenameGroupListener(GroupListFragment fragment, Group group, EditText nameField, int position) {
		this.fragment = fragment;
		this.group = group;
		this.nameField = nameField;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.group.name = this.nameField.getText().toString();
		IpCameraRecorderApp.renameGroup(this.group.groupId, this.group.name);
		// position is the adapter index captured when this listener was built, and only that row
		// is rebound.
		this.fragment.groupAdapter.notifyItemChanged(this.position);
	}
}
