package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

public class ArchiveStopClickListener implements View.OnClickListener {
	public final ArchiveBrowserView archiveBrowser;

	public ArchiveStopClickListener(ArchiveBrowserView archiveBrowser) {
		this.archiveBrowser = archiveBrowser;
	}

	@Override
	public void onClick(View v) {
		// Does nothing while timelineListener is null.
		if (this.archiveBrowser.timelineListener != null) {
			this.archiveBrowser.timelineListener.onPreviousEvent();
		}
	}
}
