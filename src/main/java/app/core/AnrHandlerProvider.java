/*
 * Supplies the ANR tracking handler to SdkCore. SdkCore wraps the shared INSTANCE in
 * LazyUtils.lazy, and invoke reads ServiceLocator.anrTrackingHandler and casts its value.
 */
package app.core;

import app.core.analytics.error.ANRTrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class AnrHandlerProvider extends Lambda<ANRTrackingHandler> implements Function0<ANRTrackingHandler> {
    public static final AnrHandlerProvider INSTANCE = new AnrHandlerProvider();

    public AnrHandlerProvider() {
        // Arity 0, because Function0 takes no arguments.
        super(0);
    }

    @Override
    public ANRTrackingHandler invoke() {
        return (ANRTrackingHandler) ServiceLocator.anrTrackingHandler.getValue();
    }
}
