/*
 * Gathers the SDK handlers in one place. The crash, ANR, connection and identify handlers sit in
 * public static Lazy fields that callers unwrap and cast themselves. The screen lifecycle,
 * session, tracking and visitor handlers are private instance fields, reached through INSTANCE's
 * typed getters, which cast getValue().
 */
package app.core.di;

import app.core.analytics.SessionHandler;
import app.core.analytics.connection.ConnectionTrackingHandler;
import app.core.analytics.error.ANRTrackingHandler;
import app.core.analytics.error.CrashTrackingHandler;
import app.core.analytics.event.TrackingHandler;
import app.core.analytics.identify.IdentifyHandler;
import app.core.analytics.video.handlers.ScreenLifecycleHandler;
import app.core.util.VisitorUtils;

import common.util.LazyUtils;

import kotlin.Lazy;

/**
 * One process-wide instance of each SDK handler, made on first use.
 */
public final class ServiceLocator {
    /**
     * The only instance, since the constructor is private; the handlers behind the getters belong
     * to it.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * Callers call getValue() and cast the result to CrashTrackingHandler themselves.
     */
    public static final Lazy crashTrackingHandler = LazyUtils.lazy(CrashTrackingHandler::new);
    public static final Lazy anrTrackingHandler = LazyUtils.lazy(ANRTrackingHandler::new);
    public static final Lazy connectionTrackingHandler = LazyUtils.lazy(ConnectionTrackingHandler::new);
    public static final Lazy identifyHandler = LazyUtils.lazy(IdentifyHandler::new);

    private final Lazy screenLifecycleHandler = LazyUtils.lazy(ScreenLifecycleHandler::new);
    private final Lazy sessionHandler = LazyUtils.lazy(SessionHandler::new);
    private final Lazy trackingHandler = LazyUtils.lazy(TrackingHandler::new);
    private final Lazy visitorUtils = LazyUtils.lazy(VisitorUtils::new);

    private ServiceLocator() {
    }

    public ScreenLifecycleHandler getScreenLifecycleHandler() {
        // The cast holds because each getter's Lazy is built from the matching constructor
        // reference.
        return (ScreenLifecycleHandler) screenLifecycleHandler.getValue();
    }

    public SessionHandler getSessionHandler() {
        return (SessionHandler) sessionHandler.getValue();
    }

    public TrackingHandler getTrackingHandler() {
        return (TrackingHandler) trackingHandler.getValue();
    }

    public VisitorUtils getVisitorUtils() {
        return (VisitorUtils) visitorUtils.getValue();
    }
}
