package app.sdk.core.record.ui.model;

import android.graphics.Rect;
import android.view.View;

/** A view with its full rect and the part of it that is visible. */
public final class ClippedView {
    public final Rect viewRect;
    public final Rect visibleRect;
    public final View view;

    public ClippedView(Rect viewRect, Rect visibleRect, View view) {
        this.viewRect = viewRect;
        this.visibleRect = visibleRect;
        this.view = view;
    }
}
