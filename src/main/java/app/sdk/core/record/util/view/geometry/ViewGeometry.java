/*
 * Computes a view's rectangle in screen coordinates.
 */
package app.sdk.core.record.util.view.geometry;

import android.graphics.Rect;
import android.view.View;

public final class ViewGeometry {

    private ViewGeometry() {
    }

    /**
     * The view's bounds on the screen.
     */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Top-left corner from getLocationOnScreen plus the size: a 100x50 view at (10,40) gives
        // Rect(10,40,110,90).
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
