package app.core.analytics.error;

/** Keeps the handler that was in place before the SDK's crash handler. */
public final class CrashTrackingHandler {
    public Thread.UncaughtExceptionHandler previousExceptionHandler;
}
