package app.core.analytics.error;

import app.core.util.Logger;

/** Reports a blocked main thread to the ANR handler. */
public final class AnrListener {
    private final ANRTrackingHandler handler;

    public AnrListener(ANRTrackingHandler handler) {
        this.handler = handler;
    }

    public void onAppNotResponding(long blockedMillis) {
        handler.anrCount++;
        Logger.logWarning(0, "ANR", "Main thread blocked for " + blockedMillis + " ms");
    }
}
