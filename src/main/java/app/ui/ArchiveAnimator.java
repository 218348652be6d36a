/*
 * Zooms an ArchiveView's visible time window a step every 30 ms while its dragging flag is set,
 * editing viewBegin and viewEnd in place.
 */
package app.ui;

import com.talvovio.ipcamerarecorder.ArchiveView;

public class ArchiveAnimator implements Runnable {
    public final ArchiveView archiveView;
    public ArchiveAnimator(ArchiveView view) {
        archiveView = view;
    }
    @Override public void run() {
        // Returning without reposting ends the callback chain, so clearing dragging stops the
        // loop.
        if ( !archiveView.dragging )
            return;
        long viewDuration = archiveView.viewEnd - archiveView.viewBegin;
        // A 600000 ms span gives a 24000 ms step; with dragFraction 0.25 the begin edge moves 6000
        // and the end edge 18000.
        long scrollStep = viewDuration / 25;
        // Zoom-in stops once the next span would not exceed two minutes (120000 ms).
        if ( archiveView.zoomingIn ) {
            // if enlarge view
            if ( (viewDuration - scrollStep) > 2 * 60 * 1000 ) {
                archiveView.viewBegin += (long) ( scrollStep * archiveView.dragFraction );
                archiveView.viewEnd -= (long) ( scrollStep * ( 1 - archiveView.dragFraction ) );
            }
        }
        else {
            // Zoom-out is capped at one day (86400000 ms); past the cap the window snaps to
            // dayStart..dayEnd.
            if ( (viewDuration + scrollStep) < 24 * 3600 * 1000 ) {
                archiveView.viewBegin -= (long) ( scrollStep * archiveView.dragFraction );
                archiveView.viewEnd += (long) ( scrollStep * (1 - archiveView.dragFraction) );
                if ( archiveView.viewBegin < archiveView.dayStart )
                    archiveView.viewBegin = archiveView.dayStart;
                if ( archiveView.viewEnd > archiveView.dayEnd )
                    archiveView.viewEnd = archiveView.dayEnd;
            }
            else {
                archiveView.viewBegin = archiveView.dayStart;
                archiveView.viewEnd = archiveView.dayEnd;
            }
        }
        archiveView.invalidate();
        archiveView.handler.postDelayed( this, 30 );
    }
}
