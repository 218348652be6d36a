package app.core.util;

public final class VisitorUtils {

    /**
     * Forgets the stored visitor id, so the next session counts as a new visitor.
     */
    public void resetVisitor() {
        PreferenceStorage.getPreferences().edit().remove("SDK_VISITOR_ID").apply();
    }
}
