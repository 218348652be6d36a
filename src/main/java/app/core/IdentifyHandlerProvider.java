package app.core;

import app.core.analytics.identify.IdentifyHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class IdentifyHandlerProvider extends Lambda<IdentifyHandler> implements Function0<IdentifyHandler> {
    /**
     * Single shared instance given to LazyUtils.lazy for SdkCore.identifyHandler, read through
     * getIdentifyHandler.
     */
    public static final IdentifyHandlerProvider INSTANCE = new IdentifyHandlerProvider();

    public IdentifyHandlerProvider() {
        super(0);
    }

    @Override
    public IdentifyHandler invoke() {
        return (IdentifyHandler) ServiceLocator.identifyHandler.getValue();
    }
}
