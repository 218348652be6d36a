package app.ui;

/**
 * Pairs a count with the timestamp it belongs to. Both fields stay mutable.
 */
public class Sample {
    public int count;
    public long timestamp;

    public Sample(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
