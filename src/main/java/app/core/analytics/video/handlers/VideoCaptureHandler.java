package app.core.analytics.video.handlers;

import app.core.json.JsonDeserializer;

/** Screen capture of a recorded session; only its stored config is read here. */
public final class VideoCaptureHandler {

    /** Capture settings stored with each recording as config_raw.txt. */
    public static final class Config {
        public static final JsonDeserializer<Config> deserializer = json -> new Config();
    }
}
