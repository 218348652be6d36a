package app.sdk.core.record.ui.model;

import android.view.View;

/** Chooses which views a recording leaves out. */
public interface ViewFilter {
    /** The view itself is left out; its children may still be kept. */
    boolean isExcluded(View view);

    /** The view's children are left out. */
    boolean isChildrenExcluded(View view);
}
