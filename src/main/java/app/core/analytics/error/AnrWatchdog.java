package app.core.analytics.error;

/** The SDK's ANR watchdog thread, which SdkCore marks active and starts. */
public final class AnrWatchdog extends Thread {
    public volatile boolean isActive;

    public AnrWatchdog(AnrListener listener, long timeoutMillis, int mask) {
    }
}
