/*
 * Result callback that, whatever code arrives, resets MessageActivity's composer: it empties the
 * text, hides the attachment preview and drops the attached image path.
 */
package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.MessageActivity;

public class MessageClearListener implements IpCameraRecorderApp.ResultCallback {
    public final MessageActivity activity;
    public MessageClearListener(MessageActivity messageActivity) {
        activity = messageActivity;
    }
    @Override
    public void onResult(int resultCode) {
        activity.messageEditText.setText("");
        // INVISIBLE keeps the preview's layout space.
        activity.attachedPreview.setVisibility( View.INVISIBLE );
        activity.attachedImagePath = null;
    }
}
