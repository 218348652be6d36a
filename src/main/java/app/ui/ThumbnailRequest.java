package app.ui;

/**
 * Pairs a camera index with the event time of the recording whose thumbnail is wanted. Both
 * fields stay mutable.
 */
public class ThumbnailRequest {
    public int cameraIndex;
    public long timestamp;

    public ThumbnailRequest(int cameraIndex, long timestamp) {
        this.cameraIndex = cameraIndex;
        this.timestamp = timestamp;
    }
}
