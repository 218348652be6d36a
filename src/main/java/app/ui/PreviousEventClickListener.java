/*
 * Click handler that calls onPreviousEvent on the archive browser's timelineListener.
 */
package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

public class PreviousEventClickListener implements View.OnClickListener {
	public final ArchiveBrowserView archiveBrowser;

	public PreviousEventClickListener(ArchiveBrowserView archiveBrowser) {
		this.archiveBrowser = archiveBrowser;
	}

	@Override
	public void onClick(View v) {
		// Does nothing while timelineListener is null.
		if (this.archiveBrowser.timelineListener != null) {
			// The listener is read from the browser on each click, so one set or replaced after
			// construction is used.
			this.archiveBrowser.timelineListener.onPreviousEvent();
		}
	}
}
