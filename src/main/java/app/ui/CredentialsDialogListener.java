/*
 * Saves credentials typed into a dialog. On a button press it copies the username and password
 * fields into the camera, passes them to IpCameraRecorderApp.setCredentials under the camera id,
 * and writes them to the preference through AppUtils.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.preference.Preference;

import com.talvovio.ipcamerarecorder.IpCamera;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

import app.util.AppUtils;

public final class CredentialsDialogListener implements DialogInterface.OnClickListener {

    public final IpCamera camera;
    public final EditText usernameField;
    public final EditText passwordField;
    public final Preference preference;

    public CredentialsDialogListener(IpCamera camera, EditText usernameField, EditText passwordField, Preference preference) {
        this.camera = camera;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are read at click time, and the camera is updated first so that both calls
        // below receive the same strings.
        camera.user = usernameField.getText().toString();
        camera.password = passwordField.getText().toString();
        IpCameraRecorderApp.setCredentials(camera.cameraId, camera.user, camera.password);
        AppUtils.setUserPassword(preference, camera.user, camera.password);
    }
}
