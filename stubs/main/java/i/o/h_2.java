// Stand-in for Kotlin's string helpers with default arguments (StringsKt's startsWith, replace, contains) under the
// short name the code calls; it hands on to kotlin-stdlib.
package i.o;

import kotlin.text.StringsKt;

/**
 * String helpers with default arguments: a set bit in mask means that parameter takes its
 * default (ignoreCase = false).
 */
public final class h_2 {

    private h_2() {
    }

    /** startsWith */
    public static boolean o(String receiver, String prefix, boolean ignoreCase, int mask) {
        return StringsKt.startsWith(receiver, prefix, (mask & 2) == 0 && ignoreCase);
    }

    /** replace, every occurrence */
    public static String m(String receiver, String oldValue, String newValue, boolean ignoreCase, int mask) {
        return StringsKt.replace(receiver, oldValue, newValue, (mask & 4) == 0 && ignoreCase);
    }

    /** contains */
    public static boolean a(String receiver, String other, boolean ignoreCase, int mask) {
        return StringsKt.contains(receiver, other, (mask & 2) == 0 && ignoreCase);
    }
}
