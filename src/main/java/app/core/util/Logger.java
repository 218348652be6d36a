package app.core.util;

import android.util.Log;

/**
 * SDK log lines; the int is the log category of the caller and is not shown.
 */
public final class Logger {

    private Logger() {
    }

    public static void logWarning(int category, String tag, String message) {
        Log.w(tag, message);
    }

    public static void logDebug(int category, String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(int category, String tag, String message) {
        Log.i(tag, message);
    }
}
