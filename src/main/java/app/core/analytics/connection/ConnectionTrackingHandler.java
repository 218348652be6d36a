package app.core.analytics.connection;

import android.content.Context;
import android.net.ConnectivityManager;

import app.core.util.ContextExtractor;

import common.util.LazyUtils;

import kotlin.Lazy;

/** Follows the device's default network while the SDK runs. */
public final class ConnectionTrackingHandler {
    public ConnectivityManager.NetworkCallback networkCallback;
    public final Lazy connectivityManager = LazyUtils.lazy(() -> ContextExtractor.appContext().getSystemService(Context.CONNECTIVITY_SERVICE));
    public volatile boolean connected;
}
