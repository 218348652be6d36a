package app.ui;

import com.talvovio.ipcamerarecorder.Recording;

public class RecordingBatch {

    public Recording[] recordings;
    
    /**
     * The camera whose recordings these are.
     */
    public int cameraId;
}
