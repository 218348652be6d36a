/*
 * Holds a reference to an ArchiveBrowserView as an EventMarker, adding no behaviour of its own.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

public class ArchiveBrowserCallback implements EventMarker {
    public final ArchiveBrowserView browserView;

    public ArchiveBrowserCallback(ArchiveBrowserView browserView) {
        this.browserView = browserView;
    }
}
