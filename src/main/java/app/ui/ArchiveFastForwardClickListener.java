/*
 * Click handler for an archive browser control that passes each tap to the browser's timeline
 * listener as onFastForward, and keeps no state of its own.
 */
package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

public class ArchiveFastForwardClickListener implements View.OnClickListener {
	public final ArchiveBrowserView archiveBrowser;

	public ArchiveFastForwardClickListener(ArchiveBrowserView archiveBrowser) {
		this.archiveBrowser = archiveBrowser;
	}

	@Override
	public void onClick(View v) {
		// Does nothing while timelineListener is null.
		if (this.archiveBrowser.timelineListener != null) {
			this.archiveBrowser.timelineListener.onFastForward();
		}
	}
}
