package app.core.analytics.connection;

import android.net.ConnectivityManager;

/** The default-network callback that SdkCore registers for its handler. */
public final class ConnectionCallback extends ConnectivityManager.NetworkCallback {
    public ConnectionCallback(ConnectionTrackingHandler handler) {
    }
}
