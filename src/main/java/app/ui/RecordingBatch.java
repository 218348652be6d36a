package app.ui;

import com.talvovio.ipcamerarecorder.Recording;

public class RecordingBatch {

    public Recording[] recordings;
    
    /**
     * Nothing here keeps count equal to the array length.
     */
    public int count;
}
