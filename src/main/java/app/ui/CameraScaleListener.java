/*
 * Zooms a CameraSurfaceView on pinch by resizing its sourceRect around the pinch focus, keeping
 * the bitmap's aspect ratio and staying inside bitmapRect. Users without premium get the purchase
 * dialog, but the zoom is still applied. After a change it invalidates the view and reports the
 * new rectangle to the FullscreenCameraActivity acting as frameSource.
 */
package app.ui;

import android.view.ScaleGestureDetector;

import com.talvovio.ipcamerarecorder.CameraSurfaceView;
import com.talvovio.ipcamerarecorder.FullscreenCameraActivity;
import com.talvovio.ipcamerarecorder.IpCameraRecorderApp;
import com.talvovio.ipcamerarecorder.PurchaseActivity;

public class CameraScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final CameraSurfaceView cameraView;

    public CameraScaleListener(CameraSurfaceView cameraView) {
        super();
        this.cameraView = cameraView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (this.cameraView.frameSource != null) {
            FullscreenCameraActivity activity = (FullscreenCameraActivity) this.cameraView.frameSource;

            // The activity's resizing flag limits this to one dialog, since nothing here clears
            // it; the zoom below runs either way.
            if (!IpCameraRecorderApp.currentWebApiStatus().premium && !activity.resizing) {
                activity.resizing = true;
                PurchaseActivity.showPurchaseDialog(activity);
            }
        }

        // Focus as a fraction of the surface, 0 at the left or top edge and 1 at the right or
        // bottom.
        float fx = (detector.getFocusX() - cameraView.surfaceRect.left)/ cameraView.surfaceRect.width();
        float fy = (detector.getFocusY() - cameraView.surfaceRect.top)/ cameraView.surfaceRect.height();

        // A scale factor above 1 gives a positive dx that shrinks the source rectangle and so
        // zooms in; a factor below 1 enlarges it.
        float dx = (detector.getScaleFactor() - 1) * cameraView.sourceRect.width();
        float dy = (detector.getScaleFactor() - 1) * cameraView.sourceRect.height();

        // The change is split by focus so the point under the fingers stays put: width 1000,
        // factor 1.1 and fx 0.25 give dx 100, moving left in by 25 and right in by 75.
        int left = (int) (cameraView.sourceRect.left + dx * fx);
        int right = (int) (cameraView.sourceRect.right - dx * (1 - fx));
        int top = (int) (cameraView.sourceRect.top + dy * fy);
        // Height comes from the new width and the bitmap's aspect ratio rather than from dy, which
        // only moves top: a 900-wide rect on a 1920x1080 bitmap gets height 506.
        int bottom = top + (right - left) * cameraView.bitmapRect.height() / cameraView.bitmapRect.width();

        // Keep the source rect inside the bitmap while preserving its aspect ratio
        if (left < 0) {
            left = 0;
            right = (bottom - top) * cameraView.bitmapRect.width() / cameraView.bitmapRect.height();
            if (right > cameraView.bitmapRect.right)
                right = cameraView.bitmapRect.right;
        }

        if (right > cameraView.bitmapRect.right) {
            right = cameraView.bitmapRect.right;
            left = right - (bottom - top) * cameraView.bitmapRect.width() / cameraView.bitmapRect.height();
            if (left < 0) left = 0;
        }

        if (top < 0) {
            top = 0;
            bottom = (right - left) * cameraView.bitmapRect.height() / cameraView.bitmapRect.width();
            if (bottom > cameraView.bitmapRect.bottom) bottom = cameraView.bitmapRect.bottom;
        }

        if (bottom > cameraView.bitmapRect.bottom) {
            bottom = cameraView.bitmapRect.bottom;
            top = bottom - (right - left) * cameraView.bitmapRect.height() / cameraView.bitmapRect.width();
            if (top < 0) top = 0;
        }

        // Rejects a collapsed rectangle, which would divide by zero, and zoom past 15x by integer
        // division: on a 1920-wide bitmap, width 120 gives 16 and is rejected, while 128 gives 15
        // and is kept. Returning true still marks the event handled, so the rejected step is
        // dropped instead of piling into the next scale factor.
        if (right == left || cameraView.bitmapRect.width() / (right - left) > 15)
            return true;

        cameraView.sourceRect.left = left;
        cameraView.sourceRect.right = right;
        cameraView.sourceRect.top = top;
        cameraView.sourceRect.bottom = bottom;

        cameraView.renderTime = -1;
        cameraView.invalidate();

        if (cameraView.frameSource != null)
        {
            ((FullscreenCameraActivity) cameraView.frameSource).updateZoom(cameraView.sourceRect, cameraView.bitmapRect);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }

}
