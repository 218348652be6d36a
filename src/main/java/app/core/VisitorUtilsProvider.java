/*
 * Supplies the visitor utilities to SdkCore's lazy visitorUtils field. invoke delegates to the
 * ServiceLocator singleton, and setupInternal uses the result only when a visitor reset is
 * requested.
 */
package app.core;

import app.core.di.ServiceLocator;
import app.core.util.VisitorUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Internal class used by [SdkCore]. */
public final class VisitorUtilsProvider extends Lambda<VisitorUtils> implements Function0<VisitorUtils> {
    public static final VisitorUtilsProvider INSTANCE = new VisitorUtilsProvider();

    public VisitorUtilsProvider() {
        super(0);
    }

    @Override
    public VisitorUtils invoke() {
        return ServiceLocator.INSTANCE.getVisitorUtils();
    }
}
