/*
 * Turns touch gestures on an ArchiveView's timeline into changes of its visible time range and
 * selected position. A long press records where in the range it fell, flips zoomingIn and posts an
 * ArchiveAnimator on the view's handler. A scroll that starts inside timelineRect pans viewBegin
 * and viewEnd. A tap inside it moves position and pushes the new time to the browser view's time
 * field, navigation buttons and timeline listener. Scroll and tap both clear zoomingIn and redraw.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talvovio.ipcamerarecorder.ArchiveView;

import java.util.Date;

import app.core.date.util.DateUtils;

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
    long start = view.viewBegin;
    // relative position of the press within the visible range
    view.dragFraction = (float) (time - start) / (view.viewEnd - start);
    // XOR with true toggles the flag, so successive long presses alternate between true and false.
    view.zoomingIn ^= true;
    view.dragging = true;
    view.handler.postDelayed(new ArchiveAnimator(view), 30L);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if(view.timelineRect.contains((int) e1.getX(), (int) e1.getY())) {
      // shift the visible range by the scrolled distance, kept within the archive bounds
      long selected = view.position;
      // shift is the time span covered by distanceX pixels, measured at the selected position; if
      // xToTime(timeToX(position) + distanceX) is position + 50, shift is -50 and both ends move
      // 50 later while the range length stays the same.
      long shift = selected - view.xToTime(view.timeToX(selected) + distanceX);
      long end = view.viewEnd;
      long start = view.viewBegin;
      long range = end - start;
      view.viewBegin = start - shift;
      view.viewEnd = end - shift;
      // Clamping slides the whole window back inside dayStart..dayEnd with the same range, rather
      // than trimming one end.
      if (view.viewBegin < view.dayStart) {
        view.viewBegin = view.dayStart;
        view.viewEnd = view.dayStart + range;
      }
      if (view.viewEnd > view.dayEnd) {
        view.viewEnd = view.dayEnd;
        view.viewBegin = view.dayEnd - range;
      }
      view.zoomingIn = false;
      view.invalidate();
    }
    // Returns true even for scrolls that start outside the timeline, so those are consumed as
    // well.
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    if(view.timelineRect.contains((int) e.getX(), (int) e.getY())) {
      view.position = view.xToTime(e.getX());
      view.zoomingIn = false;
      view.invalidate();
      if (view.listener != null) {
        long time = view.position;
        // listener must be an ArchiveBrowserCallback, or this cast throws.
        ArchiveBrowserCallback listener = (ArchiveBrowserCallback) view.listener;
        listener.browserView.timeEditText.setText(DateUtils.formatTime(new Date(time)));
        listener.browserView.updateNavigationButtons();
        if (listener.browserView.timelineListener != null) {
          listener.browserView.timelineListener.onTimeChanged(time);
        }
      }
    }
    return true;
  }

}
