package app.core.analytics.error;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Posts a tick to the main thread every timeout; a tick that has not run by then is reported
 * once as an ANR.
 */
public final class AnrWatchdog extends Thread {
    private final AnrListener listener;
    private final long timeoutMillis;
    public volatile boolean isActive;

    /**
     * Bit 2 of mask means the default timeout of 5 s, and timeoutMillis is then ignored.
     */
    public AnrWatchdog(AnrListener listener, long timeoutMillis, int mask) {
        super("AnrWatchdog");
        setDaemon(true);
        this.listener = listener;
        this.timeoutMillis = (mask & 2) != 0 ? 5000L : timeoutMillis;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        while (isActive) {
            AtomicBoolean ticked = new AtomicBoolean(false);
            mainHandler.post(() -> ticked.set(true));
            try {
                Thread.sleep(timeoutMillis);
                if (!ticked.get()) {
                    listener.onAppNotResponding(timeoutMillis);
                    while (isActive && !ticked.get()) {
                        Thread.sleep(timeoutMillis);
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
