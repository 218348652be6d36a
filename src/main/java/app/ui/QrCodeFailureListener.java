/*
 * Failure listener for a QR-code task that shares a LoginQrState; it logs the exception only while
 * the state still has a view.
 */
package app.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import app.tasks.FailureListener;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;

public class QrCodeFailureListener implements FailureListener {

    public final LoginQrState state;

    public QrCodeFailureListener(LoginQrState state) {
        this.state = state;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (this.state.view != null) {
            IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity", "onQRCodeFailure: " + exception.toString());
        }
        // Cleared whether or not a view exists, so the state does not stay busy after a failure.
        this.state.busy = false;
    }
}
