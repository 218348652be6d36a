/*
 * Holds one recording row for EventListAdapter: the Recording, its duration, camera name and
 * index, and thumbnail bytes that stay null until assigned. getItemType returns 2, the adapter's
 * event row type.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.Recording;

public class RecordingItem implements ListItem {

    public byte[] thumbnail;
    public Recording recording;
    public long durationMs;
    public String cameraName;
    public int cameraIndex;

    public RecordingItem(Recording recording, long durationMs, int cameraIndex, String cameraName) {
        this.recording = recording;
        this.durationMs = durationMs;
        this.cameraName = cameraName;
        this.cameraIndex = cameraIndex;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
