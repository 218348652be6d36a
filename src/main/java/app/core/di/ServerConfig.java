package app.core.di;

import app.core.api.ServerEnvironment;

public final class ServerConfig {
    /**
     * Set from the api key prefix at setup; null for a key without prefix.
     */
    public static ServerEnvironment environment;

    private ServerConfig() {
    }
}
