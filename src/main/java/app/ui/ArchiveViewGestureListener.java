package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talvovio.ipcamerarecorder.ArchiveView;

import java.util.Date;

public class ArchiveViewGestureListener extends GestureDetector.SimpleOnGestureListener {
  public final ArchiveView view;

  public ArchiveViewGestureListener(ArchiveView view) {
    this.view = view;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return super.onDown(e);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  @Override
  public void onLongPress(MotionEvent e) {
    super.onLongPress(e);
    long time = view.xToTime(e.getX());
    long start = view.visibleStart;
    // relative position of the press within the visible range
    view.zoomFocus = (float) (time - start) / (view.visibleEnd - start);
    // Each long press flips between zooming in and zooming out, and the animation starts 30 ms
    // later.
    view.zoomIn ^= true;
    view.animating = true;
    view.animationHandler.postDelayed(new ZoomAnimationRunnable(view), 30L);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Only scrolls that begin inside the timeline move it, but the event is consumed either way.
    if(view.timelineRect.contains((int) e1.getX(), (int) e1.getY())) {
      // shift the visible range by the scrolled distance, kept within the archive bounds
      long selected = view.selectedTime;
      // Converts the pixel distance to time through the view's own mapping around the selected
      // time.
      long shift = selected - view.xToTime(view.timeToX(selected) + distanceX);
      long end = view.visibleEnd;
      long start = view.visibleStart;
      long range = end - start;
      view.visibleStart = start - shift;
      view.visibleEnd = end - shift;
      // Clamping keeps the range width. Example: with range 600, minTime 0 and a computed start of
      // -100, the result is 0..600.
      if (view.visibleStart < view.minTime) {
        view.visibleStart = view.minTime;
        view.visibleEnd = view.minTime + range;
      }
      if (view.visibleEnd > view.maxTime) {
        view.visibleEnd = view.maxTime;
        view.visibleStart = view.maxTime - range;
      }
      view.zoomIn = false;
      view.invalidate();
    }
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    if(view.timelineRect.contains((int) e.getX(), (int) e.getY())) {
      view.selectedTime = view.xToTime(e.getX());
      view.zoomIn = false;
      view.invalidate();
      if (view.timeSelectionListener != null) {
        long time = view.selectedTime;
        // timeSelectionListener must be an ArchiveBrowserTimeListener, or this cast throws.
        ArchiveBrowserTimeListener listener = (ArchiveBrowserTimeListener) view.timeSelectionListener;
        listener.browserView.timeText.setText(f.c.a.e.a_2.t(new Date(time)));
        listener.browserView.updateView();
        if (listener.browserView.archiveSelection != null) {
          listener.browserView.archiveSelection.seekTo(time);
        }
      }
    }
    return true;
  }

}
