package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

public class NextEventClickListener implements View.OnClickListener {
  public final ArchiveBrowserView view;

  public NextEventClickListener(ArchiveBrowserView view) {
    this.view = view;
  }

  @Override
  public void onClick(View view) {
    // The click is ignored without an archive selection; otherwise onPlay jumps to the next event.
    if(this.view.archiveSelection != null) {
      this.view.archiveSelection.onPlay();
    }
  }
}
