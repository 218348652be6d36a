package app.core.analytics.error;

/** Receives the app-not-responding reports of the watchdog. */
public final class ANRTrackingHandler {
    public volatile int anrCount;
}
