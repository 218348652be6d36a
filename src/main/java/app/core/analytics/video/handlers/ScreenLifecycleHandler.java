package app.core.analytics.video.handlers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core.util.ContextExtractor;

import java.lang.ref.WeakReference;

/** Follows which activity is on screen, for the recording. */
public final class ScreenLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private Application registeredTo;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Registers for the activity callbacks of the running Application, once for it.
     */
    public void register() {
        Application application = (Application) ContextExtractor.appContext();
        if (registeredTo != application) {
            application.registerActivityLifecycleCallbacks(this);
            registeredTo = application;
        }
    }

    /**
     * Tracks an activity that is already resumed, whose callbacks came before register.
     */
    public void attachActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        attachActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
