package app.core.analytics;

import app.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the open session, if any, and whether it is being recorded. */
public final class SessionHandler {
    public Session currentSession;
    public final RecordingState recordingState = new RecordingState();

    /**
     * Opens a session when none is open, and marks recording as started.
     */
    public void startRecording() {
        if (currentSession == null) {
            currentSession = new Session(System.currentTimeMillis());
        }
        recordingState.recording = true;
    }

    /**
     * Adds the view state to the open session; without one it is dropped.
     */
    public void trackViewState(String name, String viewType, String viewState) {
        Session session = currentSession;
        if (session == null) {
            return;
        }
        try {
            session.viewStates.add(new JSONObject().put("name", name).put("type", viewType).put("state", viewState).put("timestamp", System.currentTimeMillis()));
        } catch (JSONException e) {
            Logger.logWarning(0, "Smartlook", "trackViewState(): " + e.getMessage());
        }
    }

    public static final class RecordingState {
        public volatile boolean recording;

        public boolean isRecording() {
            return recording;
        }
    }
}
