/*
 * Adapts collectVisible into a one-argument Kotlin function, so each child view handed to it is
 * walked with the same result list, clip rect and filter.
 */
package app.ui.drawable;

import android.graphics.Rect;
import android.view.View;

import app.sdk.core.record.ui.model.ViewFilter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ChildVisitor extends Lambda<Unit> implements Function1<View, Unit> {
    public final List results;
    public final Rect clipRect;
    public final ViewFilter filter;

    @Override
    public Unit invoke(View view) {
        DrawableUtilsKt.collectVisible(view, results, clipRect, filter);
        return Unit.INSTANCE;
    }

    public ChildVisitor(List list, Rect rect, ViewFilter viewFilter) {
        // Passing 1 declares the lambda's arity of one argument.
        super(1);
        this.results = list;
        this.clipRect = rect;
        this.filter = viewFilter;
    }
}
