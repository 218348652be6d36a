package app.core.analytics.video.model;

import app.core.json.JsonDeserializer;

/** Stored size of the recorded video. */
public final class VideoSize {
    public static final JsonDeserializer<VideoSize> deserializer = json -> new VideoSize();
}
