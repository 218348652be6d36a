package app.ui;

import com.talvovio.ipcamerarecorder.CameraActivity;

/**
 * Reposts itself every 100 ms on the activity's handler, so it only stops once removed from that
 * handler.
 */
public class CameraUpdater implements Runnable {

    public final CameraActivity activity;

    public CameraUpdater(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // update camera status in UI
        activity.updateCameraStatus();

        // load archive when in archive mode and an end date was requested
        if (activity.archiveMode && activity.camera.requestedArchiveEndDate != null)
            activity.loadArchive();

        // do again in 100 millisecond
        activity.handler.postDelayed(this, 100);
    }
}
