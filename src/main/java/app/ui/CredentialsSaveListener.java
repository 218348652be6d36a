package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.talvovio.ipcamerarecorder.DiscoveredCameraListActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

/**
 * Saves the username and password typed into the dialog for one camera.
 */
public class CredentialsSaveListener implements DialogInterface.OnClickListener {

	public final EditText usernameField;
	public final EditText passwordField;
	public final int cameraId;

	public CredentialsSaveListener(DiscoveredCameraListActivity activity, EditText usernameField, EditText passwordField, int cameraId) {
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.cameraId = cameraId;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		String username = this.usernameField.getText().toString();
		String password = this.passwordField.getText().toString();

		// The argument order is password then username, the reverse of the fields above.
		IpCameraRecorderApp.setCredentials(this.cameraId, password, username);
	}
}
