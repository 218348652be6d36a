/*
 * One recording session: start time in epoch milliseconds, a closed flag, and the rendering-mode
 * changes and view states recorded during it.
 */
package app.core.analytics;

import app.core.analytics.video.events.RenderingModeEvent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** One recorded session and what happened in it. */
public final class Session {
    public final long startTimestamp;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final List<RenderingModeEvent> renderingModeEvents = new ArrayList<>();
    /**
     * SessionHandler.trackViewState appends one JSON object per call.
     */
    public final List<JSONObject> viewStates = new ArrayList<>();

    public Session(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
}
