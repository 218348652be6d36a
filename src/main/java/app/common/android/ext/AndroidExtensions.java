package app.common.android.ext;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;

public final class AndroidExtensions {

    private AndroidExtensions() {
    }

    /**
     * The most frequent opaque colour of the bitmap's area, or null when it has none. In mask, bit
     * 1 takes the whole bitmap as area, bit 2 a step of 1 pixel, bit 4 a minimum alpha of 255.
     */
    public static Integer dominantColor(Bitmap bitmap, Rect area, int step, int minAlpha, int mask) {
        if (bitmap == null) {
            return null;
        }
        if ((mask & 1) != 0) {
            area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        if ((mask & 2) != 0) {
            step = 1;
        }
        if ((mask & 4) != 0) {
            minAlpha = 255;
        }
        Map<Integer, Integer> counts = new HashMap<>();
        Integer dominant = null;
        int dominantCount = 0;
        for (int y = area.top; y < area.bottom; y += step) {
            for (int x = area.left; x < area.right; x += step) {
                int color = bitmap.getPixel(x, y);
                if (Color.alpha(color) < minAlpha) {
                    continue;
                }
                int count = counts.merge(color, 1, Integer::sum);
                if (count > dominantCount) {
                    dominant = color;
                    dominantCount = count;
                }
            }
        }
        return dominant;
    }

    /**
     * The overlap of the two rects as a new Rect, or null when they do not overlap.
     */
    public static Rect intersect(Rect rect, Rect other) {
        Rect result = new Rect(rect);
        return result.intersect(other) ? result : null;
    }

    public static void forEachChild(ViewGroup viewGroup, Function1<? super View, Unit> action) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            action.invoke(viewGroup.getChildAt(i));
        }
    }
}
