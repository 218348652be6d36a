package app.core.analytics.connection;

import android.content.Context;
import android.net.ConnectivityManager;

import app.core.util.ContextExtractor;

import common.util.LazyUtils;

import kotlin.Lazy;

/** Holds the default-network callback and the ConnectivityManager that SdkCore registers it with. */
public final class ConnectionTrackingHandler {
    public ConnectivityManager.NetworkCallback networkCallback;
    public final Lazy connectivityManager = LazyUtils.lazy(() -> ContextExtractor.appContext().getSystemService(Context.CONNECTIVITY_SERVICE));
}
