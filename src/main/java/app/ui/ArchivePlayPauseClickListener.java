/*
 * Click handler that flips the archive browser's shared playing flag, swaps the play button icon
 * and reports the new state to the timeline listener.
 */
package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;
import com.talvovio.ipcamerarecorder.R;

public class ArchivePlayPauseClickListener implements View.OnClickListener {
	public final ArchiveBrowserView archiveBrowser;

	public ArchivePlayPauseClickListener(ArchiveBrowserView archiveBrowser) {
		this.archiveBrowser = archiveBrowser;
	}

	@Override
	public void onClick(View v) {
		this.archiveBrowser.playing = !this.archiveBrowser.playing;
		// The icon shows what the next tap will do: pause while playing, play while paused. The
		// flag and icon change even when no listener is set.
		int imageResId = this.archiveBrowser.playing ? R.drawable.ic_action_pause : R.drawable.ic_action_play_arrow;
		this.archiveBrowser.playButton.setImageResource(imageResId);

		if (this.archiveBrowser.timelineListener != null) {
			this.archiveBrowser.timelineListener.onPlayPause(this.archiveBrowser.playing);
		}
	}
}
