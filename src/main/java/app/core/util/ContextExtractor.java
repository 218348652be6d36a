package app.core.util;

import android.content.Context;

/**
 * Finds the application context without being handed one: the SDK is set up from a plain String
 * key.
 */
public final class ContextExtractor {

    private ContextExtractor() {
    }

    /**
     * The running Application, taken from the process's ActivityThread.
     */
    public static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
