package app.core.analytics.connection;

import android.net.ConnectivityManager;
import android.net.Network;

import app.core.util.Logger;

/** Reports changes of the default network to its handler. */
public final class ConnectionCallback extends ConnectivityManager.NetworkCallback {
    private final ConnectionTrackingHandler handler;

    public ConnectionCallback(ConnectionTrackingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAvailable(Network network) {
        handler.connected = true;
        Logger.logDebug(0, "Connection", "network available");
    }

    @Override
    public void onLost(Network network) {
        handler.connected = false;
        Logger.logDebug(0, "Connection", "network lost");
    }
}
