package app.core.analytics.video.handlers;

import android.app.Activity;

/** The screen lifecycle handler that SdkCore registers and attaches the set-up activity to. */
public final class ScreenLifecycleHandler {
    public void register() {
    }

    public void attachActivity(Activity activity) {
    }
}
