package app.core.api.model;

import app.core.json.JsonDeserializer;

/** Stored SDK settings, one JSON object for each part. */
public final class SdkSettings {

    public static final class AnalyticsSettings {
        public static final JsonDeserializer<AnalyticsSettings> deserializer = json -> new AnalyticsSettings();
    }

    public static final class RecordingSettings {
        public static final JsonDeserializer<RecordingSettings> deserializer = json -> new RecordingSettings();
    }

    /** The plan's options; only power users may choose wireframe rendering. */
    public static final class Options {
        public boolean powerUser;

        public static final JsonDeserializer<Options> deserializer = json -> {
            Options options = new Options();
            options.powerUser = json.optBoolean("powerUser", false);
            return options;
        };
    }

    public static final class Consent {
        public static final JsonDeserializer<Consent> deserializer = json -> new Consent();
    }
}
