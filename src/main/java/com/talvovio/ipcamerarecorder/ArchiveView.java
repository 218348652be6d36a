/*
 * Draws a day-long timeline with one horizontal row per camera, filling recorded spans, marking
 * event times with small triangles and drawing a vertical position line. dayStart and dayEnd bound
 * the day, and viewBegin and viewEnd bound the zoomed window. xToTime and timeToX convert between
 * pixels and epoch milliseconds across timelineRect, which onDraw builds on its first pass with
 * cameras. onMeasure fixes the height from the camera count, and touches go to a gesture detector
 * and a scale detector built around this view.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import app.core.date.util.DateUtils;
import app.ui.ArchiveViewGestureListener;
import app.ui.EventMarker;
import app.ui.ArchiveZoomListener;
import app.ui.RecordingBatch;

import java.util.ArrayList;
import java.util.Date;

/**
 * A timeline view of recordings and motions.
 *
 * View is split horizontally into camera rows. One row per camera.
 */
public class ArchiveView extends View {

    public EventMarker listener = null;

    /**
     * Content area inside the padding, computed on the first layout pass in onDraw.
     */
    public Rect bounds;
    /**
     * Holds rows and grid lines: inset by the name margin on the left, the header on top and 20 px
     * on the right and bottom.
     */
    public Rect timelineRect;

    // recordings of each camera, one row each
    public ArrayList<RecordingBatch> cameras = new ArrayList<>();

    /**
     * While true, the next onDraw with at least one camera rebuilds the rectangles and all paints,
     * then clears it.
     */
    public boolean needsLayout = true;

    public static final int DASH_PHASE = 0;
    public int leftMargin;
    public int rowHeight;
    public int headerHeight;

    // Dimensions of our whole view.
    public long dayStart;
    public long dayEnd;

    // The part of our view we are currently viewing.
    public long viewBegin;
    public long viewEnd;
    /**
     * Epoch time of the position marker; setPosition moves the window so the marker stays visible.
     */
    public long position;
    /**
     * Finger location as a fraction of the visible window width during a drag; it falls below 0 or
     * above 1 when the finger leaves the timeline.
     */
    public float dragFraction;
    public boolean dragging = false;
    public boolean zoomingIn = false;

    public final Handler handler = new Handler();

    public Paint backgroundPaint;
    public Paint hourTextPaint;
    public Paint namePaint;
    public Paint hourLinePaint;
    public Paint dashedLinePaint;
    public Paint fiveMinutePaint;
    public Paint minutePaint;
    public Paint recordingPaint;
    public Paint eventPaint;  // Draw an inverted triangle at exactly a certain time.
    public Paint positionPaint;
    public Rect tmpRect = new Rect();  // UI scratchpad

    public ArchiveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ArchiveView, 0, 0);
        a.recycle();

        gestureDetector = new GestureDetectorCompat(this.getContext(), new ArchiveViewGestureListener(this));
        scaleDetector = new ScaleGestureDetector(this.getContext(),new ArchiveZoomListener(this));
    }

    /**
     * Linear interpolation across timelineRect, e.g. with left 100, width 1000 and a window from 0
     * to 86,400,000, x = 600 gives 500 * 86,400,000 / 1000 = 43,200,000. The pixel offset is
     * truncated to a whole number before the long arithmetic.
     */
    public final long xToTime(float x) {
        long t = (long) (x - timelineRect.left);
        return viewBegin + t * (viewEnd - viewBegin) / timelineRect.width();
    }

    /**
     * Inverse of xToTime; width times elapsed time is computed in long with integer division, so
     * the result lands on a whole pixel. Both conversions divide by the window width, so a day has
     * to be set with setDay before any row is drawn.
     */
    public final float timeToX(long t) {
        return timelineRect.left + (timelineRect.width()) * (t - viewBegin) / (viewEnd - viewBegin);
    }

    public long getPosition() {
        return position;
    }

    public long getViewBegin() {
        return viewBegin;
    }

    public long getViewEnd() {
        return viewEnd;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // With no rows nothing is drawn, and the layout pass waits until cameras exist.
        if (cameras.size() == 0) {
            return;
        }

        // Built here rather than in the constructor because getWidth, getHeight and the dp sizes
        // from onMeasure are only valid after measurement.
        if (needsLayout && cameras.size() != 0) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int bottom = getPaddingBottom();
            int width = getWidth() - left - right;
            int height = getHeight() - top - bottom;

            // This is what we actually are allowed to draw into
            // within the view.
            bounds = new Rect(left, top, left + width, top + height);

            // Space for: X axis legend
            int my = 20;
            // A single camera gets no name column, only the same 20 px gap used on the right.
            int mx = (cameras.size() == 1 ) ? 20 : leftMargin;
            timelineRect = new Rect(
                    bounds.left + mx,
                    bounds.top + headerHeight,
                    bounds.right - my, bounds.bottom - my);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(ContextCompat
                    .getColor(getContext(), R.color.colorArchiveBrowserBackground));

            hourTextPaint = new Paint();
            hourTextPaint.setTextSize(rowHeight / 3);
            hourTextPaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserText));

            namePaint = new Paint();
            namePaint.setTextSize(rowHeight/3);
            namePaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserText));

            hourLinePaint = new Paint();
            hourLinePaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserHourLine));
            hourLinePaint.setStrokeWidth(2);

            dashedLinePaint = new Paint();
            dashedLinePaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserHourLine));
            dashedLinePaint.setStyle(Paint.Style.STROKE);
            // Dash lengths of 10, 5 and 2 px on a 20 px gap give the three grid levels visibly
            // different densities.
            float intervals[] = new float[]{10, 20};
            dashedLinePaint.setPathEffect(new DashPathEffect(intervals, DASH_PHASE));
            fiveMinutePaint = new Paint();
            fiveMinutePaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserHourLine));
            fiveMinutePaint.setStyle(Paint.Style.STROKE);
            float intervals5m[] = new float[]{5, 20};
            fiveMinutePaint.setPathEffect(new DashPathEffect(intervals5m, DASH_PHASE));
            minutePaint = new Paint();
            minutePaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserHourLine));
            minutePaint.setStyle(Paint.Style.STROKE);
            float intervals1m[] = new float[]{2, 20};
            minutePaint.setPathEffect(new DashPathEffect(intervals1m, DASH_PHASE));

            recordingPaint = new Paint();
            recordingPaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserRecording));
            eventPaint = new Paint();
            eventPaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserEvent));
            eventPaint.setStrokeWidth(5);

            positionPaint = new Paint();
            positionPaint.setColor(ContextCompat.getColor(getContext(),
                    R.color.colorArchiveBrowserPosition));
            positionPaint.setStrokeWidth(4);

            needsLayout = false;
        }

        // In case of multiple cameras - draw camera names
        if (cameras.size() > 1) {
            // Names are looked up by index in the app-wide camera list, so row j shows the j-th
            // camera there; the loop stops at the shorter of the two lists.
            for (int j = 0; j < cameras.size() && j < IpCameraRecorderApp.cameras.size(); j++) {
                final int y = timelineRect.top + j * rowHeight + rowHeight / 2;
                String name = IpCameraRecorderApp.cameras.get(j).name;
                // The baseline sits half the text height below the row middle, which roughly
                // centers the name.
                float text_y = y + Math.abs(textBounds(namePaint, name).height()) / 2;
                canvas.drawText(name, bounds.left + 10, text_y, namePaint);
            }
        }

        // Draw hour text
        for (int i = 0; i <= 24; i++) {
            int x = (int) this.timeToX(i * 3600000L + dayStart);

            // Rect.contains treats right as exclusive, so the label 24 at the right edge would be
            // dropped; the second clause keeps it when the window reaches the end of the day.
            if (timelineRect.contains(x, timelineRect.top) || (i == 24 && dayEnd == viewEnd)) {
                final String text = Integer.toString(i);
                final float textPaintX = x;
                final float textPaintY = timelineRect.top - 10;

                // Shifted left by half its width to center the label over its hour.
                canvas.drawText(text, textPaintX - Math.abs(textBounds(hourTextPaint, text).width()) / 2, textPaintY, hourTextPaint);
            }
        }

        // Clipping for recordings and motions, etc.
        ++timelineRect.right;
        // Right is widened by one pixel for the clip, since the clip also excludes right, so a
        // line exactly on the edge still shows; the rect is restored afterwards. The clip stays
        // for the rest of onDraw, so rows, grid and hour lines outside the window are cut off.
        canvas.clipRect(timelineRect);
        --timelineRect.right;

        // Draw the recordingBatch
        for (int j = 0; j < cameras.size(); j++) {
            RecordingBatch batch = cameras.get(j);
            // Row j starts at timelineRect.top + j * rowHeight; the next two lines keep its middle
            // three fifths and leave the top fifth for event triangles.
            tmpRect.set(
                    timelineRect.left,
                    timelineRect.top + j * rowHeight,
                    timelineRect.right,
                    timelineRect.top + (j + 1) * rowHeight);

            // Shrink rectangle vertically
            tmpRect.top += rowHeight / 5;
            tmpRect.bottom -= rowHeight / 5;

            Recording[] recs = batch.recordings;
            // A row with no recordings array gets neither background nor position line.
            if (recs == null){
                continue;
            }
            canvas.drawRect(tmpRect, backgroundPaint);

            for (int i = 0; i < recs.length; i++) {
                long begin = 0;
                long end = 0;
                // The four checks clip each recording to the day: a start before dayStart becomes
                // dayStart and a stop after dayEnd becomes dayEnd. For example, a recording from
                // one hour before dayStart to two hours after it gets begin = dayStart and end =
                // its stop. Zero stands for unset, and a span is drawn only when both ends were
                // set.
                if ((recs[i].start < dayStart) && (recs[i].stop > dayStart)) {
                    begin = dayStart;
                }

                if ((recs[i].start >= dayStart) && (recs[i].start < dayEnd)) {
                    begin = recs[i].start;
                }

                if ((recs[i].stop > dayEnd) && (recs[i].start < dayEnd)) {
                    end = dayEnd;
                }

                if ((recs[i].stop < dayEnd) && (recs[i].stop > dayStart)) {
                    end = recs[i].stop;
                }

                if ((begin != 0) && (end != 0)) {
                    // Widened by 2 px on each side so very short recordings stay visible.
                    canvas.drawRect(
                            timeToX(begin) - 2, tmpRect.top, timeToX(end) + 2, tmpRect.bottom,
                            recordingPaint);
                }

                // The triangle points down at the event time with its tip on the bar's top edge;
                // its base lies rowHeight/5 above and is rowHeight/4 wide.
                if ((recs[i].eventTime >= dayStart) && (recs[i].eventTime < dayEnd)) {
                    long eventTime = recs[i].eventTime;

                    Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.moveTo(timeToX(eventTime), tmpRect.top);
                    path.lineTo(timeToX(eventTime) - rowHeight / 8, tmpRect.top - rowHeight / 5);
                    path.lineTo(timeToX(eventTime) + rowHeight / 8, tmpRect.top - rowHeight / 5);
                    path.close();
                    canvas.drawPath(path, eventPaint);
                }
            }

            // Drawn inside the row loop, so the full-height line is repeated once per row that has
            // recordings.
            float x = timeToX(position);
            canvas.drawLine(x, timelineRect.top, x, timelineRect.bottom, positionPaint);
        }

        // Vertical lines every 1m/5m/15m depending on zoom degree
        long zoomWindow = viewEnd - viewBegin;
        // The minute grid appears only when less than six hours are visible; the step is 1 minute
        // below a 10-minute window, 5 minutes below 30 minutes and 15 minutes otherwise.
        if (zoomWindow < 6 * 3600000L) {
            long step;
            if (zoomWindow < 10 * 60000L ) {
                step = 60000L;
            } else if ( zoomWindow < 30 * 60000L){
                step = 5 * 60000L;
            } else {
                step = 15 * 60000L;
            }

            // Rounds both window ends inward to multiples of step, e.g. step 900,000 and viewBegin
            // 1,000,000 give start 1,800,000.
            long start = (long) (step * Math.ceil((double) viewBegin / (double) step));
            long end = (long) (step * Math.floor((double) viewEnd / (double) step));
            for (long i = start; i <= end; i += step) {
                // Full-hour positions are skipped here because hour lines are drawn for them
                // below.
                if (i % 3600000L != 0) {
                    // Quarter hours keep the longest dashes, other 5-minute marks the middle ones.
                    Paint p = dashedLinePaint;
                    if (i % (15 * 60000L) != 0 && i % (5 * 60000L) == 0) {
                        p = fiveMinutePaint;
                    } else if (i % 60000L == 0) {
                        p = minutePaint;
                    }
                    int x = (int) timeToX(i);
                    canvas.drawLine(x, timelineRect.top, x, timelineRect.bottom, p);
                }
            }
        }

        // Hour Vertical lines
        for (int i = 0; i <= 24; i++) {
            // All 25 hour lines are drawn at every zoom level and the clip hides the ones outside
            // the window; they start 10 px below the timeline top.
            int x = (int) timeToX(i * 3600000L + dayStart);
            canvas.drawLine(x, timelineRect.top + 10, x, timelineRect.bottom, hourLinePaint);
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We should make it so many pixels according to our needs:
        rowHeight = (int) dpToPx(this.getContext(), 30);
        // Row, header and name-margin sizes are fixed in dp before the first onDraw uses them; at
        // density 2 a row is 60 px.
        headerHeight = (int) dpToPx(this.getContext(), 20);
        leftMargin = (int) dpToPx(this.getContext(), 70);
        // The extra 20 px matches the bottom gap of timelineRect, e.g. two cameras at density 2
        // give 2 * 60 + 40 + 20 = 180 px. The height is forced with EXACTLY while the width spec
        // passes through unchanged.
        int height = cameras.size() * rowHeight + headerHeight + 20;
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }

    public GestureDetectorCompat gestureDetector;
    public ScaleGestureDetector scaleDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both detectors see every event; the gesture detector call sits left of || so it runs
        // even when scaling consumed the event.
        boolean retVal = scaleDetector.onTouchEvent(event);

        retVal = gestureDetector.onTouchEvent(event) || retVal;

        if (dragging) {
            switch ( event.getAction() ){
                case MotionEvent.ACTION_MOVE:
                    // Measured against the current window, e.g. a one-hour window with the finger
                    // at its 15-minute mark gives 0.25.
                    long t = xToTime(event.getX());

                    dragFraction = (float) (t - viewBegin) / (float) (viewEnd - viewBegin);
                    break;

                case MotionEvent.ACTION_UP:
                    dragging = false;
                    break;
            }
        }

        return retVal || super.onTouchEvent(event);
    }

    public void setDay(long time) {
        setDay(new Date(time));
    }

    public void setPosition(long pos) {
        position = pos;

        long window = viewEnd - viewBegin;

        // move the window if needed.
        // cannot go outside of the day
        if (pos < viewBegin) {
            // A position before the window recenters the window on it, then pins the window start
            // to dayStart if it would cross it. E.g. with a 2-hour window and pos 30 minutes after
            // dayStart, pos - 1h lies before dayStart, so the window becomes dayStart to dayStart
            // + 2h.
            viewBegin = pos - window / 2;
            if ( viewBegin < dayStart ){
                viewBegin = dayStart;
            }
            viewEnd = viewBegin + window;
        }

        if (pos > viewEnd) {
            // Mirror case for a position past the window, pinned at dayEnd; in both cases the
            // window width is kept.
            viewEnd = pos + window / 2;
            if ( viewEnd > dayEnd ){
                viewEnd = dayEnd;
            }
            viewBegin = viewEnd - window;
        }
        this.invalidate();
    }

    public void setDay(Date time) {
        // Shows the whole day unzoomed with the position at its start; the bounds come from
        // DateUtils for the given date.
        dayStart = DateUtils.startOfDay(time).getTime();
        dayEnd = DateUtils.endOfDay(time).getTime();
        viewBegin = dayStart;
        viewEnd = dayEnd;
        position = dayStart;
        this.invalidate();
    }

    // Bounds of the text as drawn with the paint.
    public static Rect textBounds(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    // Helper method (converts dp to px units)
    public static float dpToPx(Context context, float valueInDp) {
        // Scales by the display density, e.g. 30 dp at density 2.5 gives 75 px.
        return valueInDp * context.getResources().getDisplayMetrics().density;
    }
}
