/*
 * Supplies the connection tracking handler to SdkCore, which wraps INSTANCE in LazyUtils.lazy.
 * When the lazy wrapper calls invoke, it reads ServiceLocator.connectionTrackingHandler and casts
 * its value; setupInternal then attaches a network callback to the result.
 */
package app.core;

import app.core.analytics.connection.ConnectionTrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class ConnectionHandlerProvider extends Lambda<ConnectionTrackingHandler> implements Function0<ConnectionTrackingHandler> {
    public static final ConnectionHandlerProvider INSTANCE = new ConnectionHandlerProvider();

    public ConnectionHandlerProvider() {
        super(0);
    }

    @Override
    public ConnectionTrackingHandler invoke() {
        return (ConnectionTrackingHandler) ServiceLocator.connectionTrackingHandler.getValue();
    }
}
