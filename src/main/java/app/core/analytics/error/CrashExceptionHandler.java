package app.core.analytics.error;

import android.util.Log;

import app.core.util.Logger;

/**
 * Notes an uncaught exception and hands it on to the handler that was installed before.
 */
public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final CrashTrackingHandler handler;

    public CrashExceptionHandler(CrashTrackingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.logWarning(0, "Crash", "Crash in thread " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        if (handler.previousExceptionHandler != null) {
            handler.previousExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
