/*
 * Helpers that reduce views and drawables to simpler forms. getSimplifiedDrawables recurses
 * through container drawables such as state lists, layers and insets. It turns each leaf into a
 * clone made by cloneDrawable or into a solid ColorDrawable of the leaf's dominant color.
 * collectVisible walks a view tree depth-first, recursing through ChildVisitor, and records each
 * visible, non-excluded view with the part of it left inside its ancestors' clip. getIcon picks a
 * placeholder drawable by view type, and tintCompat applies a tint on both older and newer API
 * levels.
 */
package app.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import androidx.annotation.ColorInt;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.common.android.ext.AndroidExtensions;
import app.sdk.core.record.ui.model.ViewFilter;
import app.sdk.core.record.ui.model.ClippedView;
import app.sdk.core.record.ui.model.DrawableEntry;
import app.sdk.core.record.util.view.geometry.ViewGeometry;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.smartlook.sdk.smartlook.R;

import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import shared.util.collection.ext.CollectionExtensions;

public final class DrawableUtilsKt {
    /**
     * Copies through the drawable's ConstantState and gives the copy the source's bounds so it
     * draws in the same place; returns null when there is no constant state or it yields no
     * drawable.
     */
    public static final Drawable cloneDrawable(Drawable receiver) {
        Drawable.ConstantState constantState = receiver.getConstantState();
        if (constantState != null) {
            Drawable newDrawable = constantState.newDrawable();
            if (newDrawable != null) {
                newDrawable.setBounds(receiver.getBounds());
                return newDrawable;
            }
        }
        return null;
    }

    // Reduces a drawable to the simple drawables that approximate how it is rendered.
    public static final List<DrawableEntry> getSimplifiedDrawables(Drawable receiver, boolean includeRipple) {
        List<DrawableEntry> list;
        // Ripples are kept only when includeRipple is true; every recursive call below passes
        // false, so a ripple nested in a state list, layer or inset never produces an entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (receiver instanceof RippleDrawable)) {
            if (includeRipple) {
                Drawable cloneDrawable = cloneDrawable(receiver);
                if (cloneDrawable == null) {
                    return (List) EmptyList.INSTANCE;
                }
                return CollectionExtensions.singletonList(new DrawableEntry(cloneDrawable, null, false, 6));
            }
            return (List) EmptyList.INSTANCE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(receiver instanceof InsetDrawable)) {
            // A state list contributes only the drawable for its current state.
            if (receiver instanceof StateListDrawable) {
                Drawable current = ((StateListDrawable) receiver).getCurrent();
                list = getSimplifiedDrawables(current, false);
            } else if (receiver instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) receiver;
                ColorFilter colorFilter = null;
                // The color filter is read only on Lollipop and later; below that the bitmap is
                // sampled unfiltered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    colorFilter = bitmapDrawable.getColorFilter();
                }
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // With a filter, the bitmap is redrawn through a Paint carrying it into a new
                // ARGB_8888 bitmap of the same size, e.g. 48x40 into 48x40, so the sampled color
                // reflects the filter.
                if (colorFilter != null) {
                    Paint paint = new Paint();
                    paint.setColorFilter(colorFilter);
                    Bitmap filteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    new Canvas(filteredBitmap).drawBitmap(bitmap, 0.0f, 0.0f, paint);
                    bitmap = filteredBitmap;
                }
                // The whole bitmap collapses to one ColorDrawable of its dominant color and keeps
                // the bitmap's gravity; when no dominant color is found there is no entry.
                Integer bitmapColor = AndroidExtensions.dominantColor(bitmap, null, 0, 0, 7);
                if (bitmapColor == null) {
                    return (List) EmptyList.INSTANCE;
                }
                ColorDrawable colorDrawable = new ColorDrawable(bitmapColor);
                Integer gravity = bitmapDrawable.getGravity();
                return CollectionExtensions.singletonList(new DrawableEntry(colorDrawable, gravity, false, 4));
            } else if ((receiver instanceof ColorDrawable) || (receiver instanceof GradientDrawable) || (receiver instanceof ShapeDrawable) || (receiver instanceof NinePatchDrawable)) {
                // These types are kept as clones, not sampled; a null clone gives an empty list.
                Drawable cloneDrawable = cloneDrawable(receiver);
                if (cloneDrawable == null) {
                    return (List) EmptyList.INSTANCE;
                }
                list = CollectionExtensions.singletonList(new DrawableEntry(cloneDrawable, null, false, 6));
            } else if (receiver instanceof DrawerArrowDrawable) {
                // The arrow is replaced by a solid color drawable in its paint color.
                int color = ((DrawerArrowDrawable) receiver).getPaint().getColor();
                return CollectionExtensions.singletonList(new DrawableEntry(new ColorDrawable(color), null, false, 6));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (receiver instanceof VectorDrawable)) {
                VectorDrawable vectorDrawable = (VectorDrawable) receiver;
                // The vector is rendered at its intrinsic size to sample its dominant color; its
                // own bounds are put back afterwards.
                Bitmap vectorBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(vectorBitmap);
                // The receiver is not cloned on this path, so without restoring the saved bounds
                // the caller's drawable would keep the sampling bounds, e.g. 0,0,24,24 for a 24x24
                // intrinsic size.
                Rect bounds = vectorDrawable.copyBounds();
                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vectorDrawable.draw(canvas);
                vectorDrawable.setBounds(bounds);
                Integer vectorColor;
                // Yields an empty list when no dominant color is found.
                if (!(vectorBitmap == null || (vectorColor = AndroidExtensions.dominantColor(vectorBitmap, null, 0, 0, 7)) == null)) {
                    return CollectionExtensions.singletonList(new DrawableEntry(new ColorDrawable(vectorColor), null, false, 6));
                }
                return (List) EmptyList.INSTANCE;
            } else if (receiver instanceof LayerDrawable) {
                ArrayList arrayList = new ArrayList();
                LayerDrawable layerDrawable = (LayerDrawable) receiver;
                // Layers are visited from index 0 up to getNumberOfLayers() - 1, so entries keep
                // the layer order; each layer is cloned first, and a layer that is null or has no
                // constant state is skipped.
                Iterator iterator = CollectionExtensions.rangeUntil(0, layerDrawable.getNumberOfLayers()).iterator();
                while (iterator.hasNext()) {
                    int layerIndex = ((IntIterator) iterator).nextInt();
                    Drawable layer = layerDrawable.getDrawable(layerIndex);
                    Drawable layerClone = null;
                    if (layer != null) {
                        layerClone = cloneDrawable(layer);
                    }
                    if (layerClone != null) {
                        List<DrawableEntry> simplifiedDrawables = getSimplifiedDrawables(layerClone, false);
                        // Only the topmost simplified drawable of each layer is kept.
                        DrawableEntry drawableEntry = simplifiedDrawables.isEmpty() ? null : simplifiedDrawables.get(simplifiedDrawables.size() - 1);
                        if (drawableEntry != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On Marshmallow and later the layer's gravity replaces any
                                // gravity the simplified entry already had, such as one taken from
                                // a bitmap; earlier levels keep the entry's own gravity.
                                drawableEntry.gravity = Integer.valueOf(layerDrawable.getLayerGravity(layerIndex));
                            }
                            arrayList.add(drawableEntry);
                        }
                    }
                }
                return arrayList;
            } else {
                // Any other drawable type yields nothing.
                return (List) EmptyList.INSTANCE;
            }
            return list;
        } else {
            // On Marshmallow and later an inset is unwrapped to its inner drawable, so the inset
            // amounts are not carried into the result; a missing inner drawable gives an empty
            // list.
            Drawable inner = ((InsetDrawable) receiver).getDrawable();
            if (inner == null) {
                return (List) EmptyList.INSTANCE;
            }
            List<DrawableEntry> innerDrawables = getSimplifiedDrawables(inner, false);
            if (innerDrawables != null) {
                return innerDrawables;
            }
            return (List) EmptyList.INSTANCE;
        }
    }

    // Default-argument bridge: bit 0 of the mask selects the default value (false) for includeRipple.
    public static List getSimplifiedDrawables$default(Drawable drawable, boolean includeRipple, int mask) {
        return getSimplifiedDrawables(drawable, (mask & 1) != 0 ? false : includeRipple);
    }

    public static final void tintCompat(Drawable receiver, @ColorInt int color) {
        // Lollipop and later tint the drawable directly; below that the tint is set through
        // DrawableCompat on the wrapped drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            receiver.setTint(color);
        } else {
            DrawableCompat.setTint(DrawableCompat.wrap(receiver), color);
        }
    }

    // Recursively collects visible views, each with its rect clipped to the parent's visible rect.
    public static final void collectVisible(View view, List<ClippedView> list, Rect rect, ViewFilter viewFilter) {
        // Only VISIBLE views count; INVISIBLE or GONE views are skipped along with their whole
        // subtree.
        if (!(view.getVisibility() == View.VISIBLE)) {
            return;
        }
        Rect viewRect = ViewGeometry.getViewRect(view);
        // The view's rect is clipped to the rect handed down from its parent; e.g. a view at
        // (0,0,100,100) inside a clip of (50,50,200,200) gets (50,50,100,100), and a null
        // intersection means neither the view nor its children are recorded.
        Rect visibleRect = AndroidExtensions.intersect(viewRect, rect);
        if (visibleRect != null) {
            // The view and its children are checked for exclusion separately, so an excluded
            // view's children are still walked unless isChildrenExcluded also holds; a parent is
            // always added before its children.
            if (!viewFilter.isExcluded(view)) {
                list.add(new ClippedView(viewRect, visibleRect, view));
            }
            if (view instanceof ViewGroup) {
                if (!viewFilter.isChildrenExcluded(view)) {
                    // Children get the parent's visible rect, not its full rect, as their clip, so
                    // clipping accumulates down the tree.
                    AndroidExtensions.forEachChild((ViewGroup) view, new ChildVisitor(list, visibleRect, viewFilter));
                }
            }
        }
    }

    /**
     * Maps a view to a placeholder icon, or returns null when no type matches. Subclasses must be
     * tested before their superclasses: VideoView before SurfaceView, RatingBar before ProgressBar,
     * Switch, Chip and Button before TextView, FloatingActionButton and ImageButton before ImageView.
     */
    public static final Drawable getIcon(View receiver) {
        Drawable drawable = null;
        try {
            // Each branch only picks a resource id; the drawable is loaded once at the end.
            Context context = receiver.getContext();
            Integer iconRes;
            // DatePicker, TimePicker and CalendarView share the calendar icon; a ProgressBar's
            // icon depends on whether it is indeterminate.
            if (receiver instanceof Switch) {
                iconRes = R.drawable.smartlook_ic_switch;
            } else if (receiver instanceof DatePicker) {
                iconRes = R.drawable.smartlook_ic_calendar_view;
            } else if (receiver instanceof TimePicker) {
                iconRes = R.drawable.smartlook_ic_calendar_view;
            } else if (receiver instanceof RatingBar) {
                iconRes = R.drawable.smartlook_ic_rating_bar;
            } else if (receiver instanceof ProgressBar) {
                iconRes = ((ProgressBar) receiver).isIndeterminate() ? R.drawable.smartlook_ic_progress_bar_indeterminate : R.drawable.smartlook_ic_progress_bar_determinate;
            } else if (receiver instanceof VideoView) {
                iconRes = R.drawable.smartlook_ic_video_view;
            } else if (receiver instanceof TextureView) {
                iconRes = R.drawable.smartlook_ic_texture_view;
            } else if (receiver instanceof SurfaceView) {
                iconRes = R.drawable.smartlook_ic_surface_view;
            } else if (receiver instanceof CalendarView) {
                iconRes = R.drawable.smartlook_ic_calendar_view;
            } else if (receiver instanceof FloatingActionButton) {
                iconRes = R.drawable.smartlook_ic_fab;
            } else if (receiver instanceof ImageButton) {
                iconRes = R.drawable.smartlook_ic_image_button;
            } else if (receiver instanceof ImageView) {
                iconRes = R.drawable.smartlook_ic_image_view;
            } else if (receiver instanceof Chip) {
                iconRes = R.drawable.smartlook_ic_chip;
            } else if (receiver instanceof Button) {
                iconRes = R.drawable.smartlook_ic_button;
            } else if (receiver instanceof TextView) {
                iconRes = R.drawable.smartlook_ic_text_view;
            } else if (receiver instanceof Spinner) {
                iconRes = R.drawable.smartlook_ic_spinner;
            } else if (receiver instanceof WebView) {
                iconRes = R.drawable.smartlook_ic_webview;
            } else {
                // Views matching no listed type fall back to a case-sensitive substring check on
                // the simple class name, then to a ChipGroup test; anything else gets no icon.
                String simpleName = receiver.getClass().getSimpleName();
                if (StringsKt.contains(simpleName, "AdView", false)) {
                    iconRes = R.drawable.smartlook_ic_ad_view;
                } else {
                    if (StringsKt.contains(simpleName, "MapView", false)) {
                        iconRes = R.drawable.smartlook_ic_map_view;
                    } else if (receiver instanceof ChipGroup) {
                        iconRes = R.drawable.smartlook_ic_chip_group;
                    } else {
                        iconRes = null;
                    }
                }
            }
            if (iconRes != null) {
                drawable = ContextCompat.getDrawable(context, iconRes);
            }
        } catch (Throwable unused) {
            // Any failure while resolving the icon results in no icon.
        }
        return drawable;
    }
}
