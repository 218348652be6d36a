package app.ui;

import android.view.View;

import com.talvovio.ipcamerarecorder.ArchiveBrowserView;

public class EventListClickListener implements View.OnClickListener {
  public final ArchiveBrowserView view;

  public EventListClickListener(ArchiveBrowserView view) {
    this.view = view;
  }

  @Override
  public void onClick(View view) {
    // The click is ignored without a timeline listener; otherwise onEventList is called on it.
    if(this.view.timelineListener != null) {
      this.view.timelineListener.onEventList();
    }
  }
}
