package app.core.analytics.video.events;

/** A change of rendering mode within a recorded session. */
public final class RenderingModeEvent {
    public final String renderingMode;
    public final long timestamp;

    public RenderingModeEvent(String renderingMode, long timestamp) {
        this.renderingMode = renderingMode;
        this.timestamp = timestamp;
    }
}
