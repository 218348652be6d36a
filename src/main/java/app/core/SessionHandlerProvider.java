/*
 * Supplies the session handler to SdkCore's lazy sessionHandler field. invoke delegates to the
 * ServiceLocator singleton, and SdkCore uses the result for view-state tracking, replay URLs and
 * rendering-mode events.
 */
package app.core;

import app.core.analytics.SessionHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class SessionHandlerProvider extends Lambda<SessionHandler> implements Function0<SessionHandler> {
    public static final SessionHandlerProvider INSTANCE = new SessionHandlerProvider();

    public SessionHandlerProvider() {
        super(0);
    }

    @Override
    public SessionHandler invoke() {
        return ServiceLocator.INSTANCE.getSessionHandler();
    }
}
