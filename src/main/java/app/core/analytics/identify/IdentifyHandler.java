package app.core.analytics.identify;

import app.core.util.PreferenceStorage;

/** Names the user whose sessions are recorded. */
public final class IdentifyHandler {

    public void setUserIdentifier(String identifier) {
        PreferenceStorage.putString(identifier, "SDK_USER_IDENTIFIER");
    }
}
