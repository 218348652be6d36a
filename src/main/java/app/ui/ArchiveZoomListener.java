/*
 * Rescales an ArchiveView's visible time window around a pinch's focus point, writing viewBegin
 * and viewEnd directly and rejecting results narrower than two minutes.
 */
package app.ui;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;

import com.talvovio.ipcamerarecorder.ArchiveView;

public class ArchiveZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ArchiveView archiveView;

    public ArchiveZoomListener(ArchiveView view) {
        super();
        archiveView = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float focusPx = detector.getFocusX();
        Rect timelineRect = archiveView.timelineRect;
        // This is 0 at the rect's left edge and 1 at its right; how far each edge moves is
        // weighted by this fraction.
        double xFract = (focusPx - timelineRect.left ) / (double) timelineRect.width();
        double zoomFactor = detector.getScaleFactor();
        // change of the visible time span, split around the focus point
        double spanChange = (zoomFactor - 1.0) * ( archiveView.viewEnd - archiveView.viewBegin );
        // With a 600000 ms span, factor 1.1 and focus at 0.5, spanChange is 60000, so begin rises
        // 30000 and end falls 30000, and spreading the fingers narrows the window.
        long newViewBegin = (long) ( spanChange * xFract + archiveView.viewBegin );
        long newViewEnd = (long) ( archiveView.viewEnd - (1.0 - xFract) * spanChange );
        // Returning false leaves the detector measuring from the last accepted span.
        if ( (newViewEnd - newViewBegin) < 2 * 60 * 1000 )
            return false;
        else
        {
            archiveView.viewBegin = newViewBegin;
            archiveView.viewEnd = newViewEnd;
            if ( archiveView.viewBegin < archiveView.dayStart )
                archiveView.viewBegin = archiveView.dayStart;
            if ( archiveView.viewEnd > archiveView.dayEnd )
                archiveView.viewEnd = archiveView.dayEnd;
            archiveView.invalidate();
            return true;
        }
    }
}
