package app.core.api;

/**
 * The analytics server the api key belongs to: 0 for "alfa_" keys, 1 for "beta_" keys.
 */
public final class ServerEnvironment {
    public final int type;

    public ServerEnvironment(int type) {
        this.type = type;
    }
}
