/*
 * Static helpers that return the JDK's Collections.singletonList and Kotlin's half-open
 * RangesKt.until range; the private constructor keeps the class from being instantiated.
 */
package shared.util.collection.ext;

import kotlin.ranges.RangesKt;

import java.util.Collections;
import java.util.List;

public final class CollectionExtensions {

    private CollectionExtensions() {
    }

    public static <T> List<T> singletonList(T element) {
        return Collections.singletonList(element);
    }

    /**
     * from, from + 1, ..., until - 1; its iterator is a kotlin IntIterator.
     */
    public static Iterable<Integer> rangeUntil(int from, int until) {
        // Empty when until <= from.
        return RangesKt.until(from, until);
    }
}
