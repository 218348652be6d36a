package app.core.analytics.error;

/** The listener SdkCore gives the ANR watchdog. */
public final class AnrListener {
    public AnrListener(ANRTrackingHandler handler) {
    }
}
