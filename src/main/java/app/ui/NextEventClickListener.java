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
    // The click is ignored without a timeline listener; otherwise onNextEvent is called on it.
    if(this.view.timelineListener != null) {
      this.view.timelineListener.onNextEvent();
    }
  }
}
