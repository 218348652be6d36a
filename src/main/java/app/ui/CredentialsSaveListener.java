/*
 * Dialog button handler that stores login credentials for one camera. It reads both fields when
 * clicked, so it gets the latest typed text, and passes it as is, empty or not. The constructor
 * takes the password before the username, but setCredentials receives the username first.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class CredentialsSaveListener implements DialogInterface.OnClickListener {

	public final EditText passwordField;
	public final EditText usernameField;
	public final int cameraId;

	public CredentialsSaveListener(DiscoveredCameraListActivity activity, EditText passwordField, EditText usernameField, int cameraId) {
		this.passwordField = passwordField;
		this.usernameField = usernameField;
		this.cameraId = cameraId;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		String password = this.passwordField.getText().toString();
		String username = this.usernameField.getText().toString();

		IpCameraRecorderApp.setCredentials(this.cameraId, username, password);
	}
}
