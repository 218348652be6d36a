/*
 * When the Void task completes it logs a debug line and calls MessagingService.fetchFcmToken,
 * without checking whether the task succeeded.
 */
package app.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.MessagingService;

public final class TokenDeleteListener implements f.c.a.c.n.d_2<Void> {
    @Override
    public void a(@NonNull f.c.a.c.n.h_2<Void> task) {
        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "deleteToken: onComplete");
        MessagingService.fetchFcmToken();
    }
}
