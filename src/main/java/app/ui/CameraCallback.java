package app.ui;

import android.graphics.Rect;

/**
 * Told by the surface's gesture listeners when the shown part of the image changes.
 */
public interface CameraCallback {
    void updateZoom(Rect zoomRect, Rect imageRect);
}
