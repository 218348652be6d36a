/*
 * Supplies the crash tracking handler to SdkCore's lazy crashTrackingHandler field. invoke reads
 * ServiceLocator.crashTrackingHandler and casts its value, and setupInternal installs an
 * uncaught-exception handler around the result.
 */
package app.core;

import app.core.analytics.error.CrashTrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class CrashHandlerProvider extends Lambda<CrashTrackingHandler> implements Function0<CrashTrackingHandler> {
    public static final CrashHandlerProvider INSTANCE = new CrashHandlerProvider();

    public CrashHandlerProvider() {
        super(0);
    }

    @Override
    public CrashTrackingHandler invoke() {
        return (CrashTrackingHandler) ServiceLocator.crashTrackingHandler.getValue();
    }
}
