/*
 * Pans the zoomed region of a CameraSurfaceView on scroll and toggles the fullscreen controls on a
 * single tap. Scrolling shifts sourceRect, the part of the frame drawn to the surface, and keeps
 * it inside bitmapRect. It then invalidates the view and reports the new rectangle to the
 * FullscreenCameraActivity acting as frameSource. A tap flips that activity's controlsHidden flag
 * and the visibility of its controls.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talvovio.ipcamerarecorder.CameraSurfaceView;
import com.talvovio.ipcamerarecorder.FullscreenCameraActivity;

public class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final CameraSurfaceView cameraView;

    public CameraGestureListener(CameraSurfaceView cameraView) {
        super();
        this.cameraView = cameraView;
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Without both rectangles, or with a zero-width surface, the scale below cannot be
        // computed, so the scroll is left unhandled.
        if (cameraView.sourceRect == null || cameraView.surfaceRect == null || cameraView.surfaceRect.width() == 0)
            return false;

        float w = cameraView.sourceRect.width();

        // Convert the scroll distance from surface pixels to source pixels
        distanceX *= w / cameraView.surfaceRect.width();
        // Example: a 640-pixel-wide source shown on a 1280-pixel surface gives a factor of 0.5, so
        // a 100-pixel drag moves the source by 50 pixels.
        distanceY *= (float) cameraView.sourceRect.height() / cameraView.surfaceRect.height();

        // GestureDetector reports distance as previous minus current position, so dragging left
        // gives a positive distanceX and moves the source right. The clamps shorten the step to
        // stop at the bitmap edge: with source right at 600, bitmap right at 640 and distanceX 60,
        // the step becomes 40.
        if (cameraView.sourceRect.right + distanceX > cameraView.bitmapRect.right) {
            distanceX = cameraView.bitmapRect.right - cameraView.sourceRect.right;
        }

        if (cameraView.sourceRect.left + distanceX < 0) {
            distanceX = cameraView.bitmapRect.left - cameraView.sourceRect.left;
        }

        if (cameraView.sourceRect.bottom + distanceY > cameraView.bitmapRect.bottom) {
            distanceY = cameraView.bitmapRect.bottom - cameraView.sourceRect.bottom;
        }

        if (cameraView.sourceRect.top + distanceY < 0) {
            distanceY = cameraView.bitmapRect.top - cameraView.sourceRect.top;
        }

        // Offsets are truncated to whole pixels, so a step under one source pixel per event does
        // not move the view.
        cameraView.sourceRect.offset((int) distanceX, (int) distanceY);

        cameraView.renderTime = -1;
        cameraView.invalidate();

        // When set, frameSource must be a FullscreenCameraActivity, or the cast throws.
        if (cameraView.frameSource != null)
            {
            ((FullscreenCameraActivity) cameraView.frameSource).updateZoom(cameraView.sourceRect, cameraView.bitmapRect);
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (this.cameraView.frameSource != null) {
            FullscreenCameraActivity activity = (FullscreenCameraActivity) this.cameraView.frameSource;
            // While controlsHidden is true, the zoom label, position view and back button stay
            // hidden; each tap flips this.
            activity.controlsHidden = !activity.controlsHidden;

            activity.zoomTextView.setVisibility(activity.controlsHidden ? View.INVISIBLE : View.VISIBLE);

            activity.zoomPositionView.setVisibility(activity.controlsHidden ? View.INVISIBLE : View.VISIBLE);
            activity.backButton.setVisibility(activity.controlsHidden ? View.INVISIBLE : View.VISIBLE);
            activity.zoomPositionView.requestLayout();
        }

        // Returns false, so the tap is not reported as consumed.
        return false;
    }
}
