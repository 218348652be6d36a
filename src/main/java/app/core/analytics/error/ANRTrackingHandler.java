package app.core.analytics.error;

/** The SDK's app-not-responding handler, shared through ServiceLocator. */
public final class ANRTrackingHandler {
}
