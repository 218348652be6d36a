package app.sdk.core.record.ui.model;

import android.graphics.drawable.Drawable;

/** A simple drawable standing in for part of a view's background, with its placement. */
public final class DrawableEntry {
    public final Drawable drawable;
    /** Gravity in its bounds, or null to fill them. */
    public Integer gravity;
    public final boolean flag;

    /**
     * In mask, bit 2 takes the default null gravity and bit 4 the default false flag.
     */
    public DrawableEntry(Drawable drawable, Integer gravity, boolean flag, int mask) {
        this.drawable = drawable;
        this.gravity = (mask & 2) != 0 ? null : gravity;
        this.flag = (mask & 4) == 0 && flag;
    }
}
