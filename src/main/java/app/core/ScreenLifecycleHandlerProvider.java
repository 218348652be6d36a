/*
 * Supplies the screen lifecycle handler to SdkCore's lazy screenLifecycleHandler field. invoke
 * calls the ServiceLocator singleton's getter each time it runs, and SdkCore registers the
 * returned handler during setup.
 */
package app.core;

import app.core.analytics.video.handlers.ScreenLifecycleHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class ScreenLifecycleHandlerProvider extends Lambda<ScreenLifecycleHandler> implements Function0<ScreenLifecycleHandler> {
    public static final ScreenLifecycleHandlerProvider INSTANCE = new ScreenLifecycleHandlerProvider();

    public ScreenLifecycleHandlerProvider() {
        super(0);
    }

    @Override
    public ScreenLifecycleHandler invoke() {
        return ServiceLocator.INSTANCE.getScreenLifecycleHandler();
    }
}
