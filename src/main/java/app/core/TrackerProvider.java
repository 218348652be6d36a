/*
 * Supplies the event tracking handler to SdkCore's lazy tracker field. invoke delegates to the
 * ServiceLocator singleton, and trackEvent forwards events to the result after the setup check.
 */
package app.core;

import app.core.analytics.event.TrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class TrackerProvider extends Lambda<TrackingHandler> implements Function0<TrackingHandler> {
    public static final TrackerProvider INSTANCE = new TrackerProvider();

    public TrackerProvider() {
        super(0);
    }

    @Override
    public TrackingHandler invoke() {
        return ServiceLocator.INSTANCE.getTrackingHandler();
    }
}
