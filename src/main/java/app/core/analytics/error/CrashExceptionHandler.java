package app.core.analytics.error;

/**
 * Hands an uncaught exception on to the handler that was installed before.
 */
public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final CrashTrackingHandler handler;

    public CrashExceptionHandler(CrashTrackingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (handler.previousExceptionHandler != null) {
            handler.previousExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
