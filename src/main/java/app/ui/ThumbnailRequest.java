package app.ui;

/**
 * Pairs a count with the timestamp it belongs to. Both fields stay mutable.
 */
public class ThumbnailRequest {
    public int count;
    public long timestamp;

    public ThumbnailRequest(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
