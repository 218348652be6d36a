/*
 * Collects custom events in call order, each a JSON object of name, properties and the millisecond
 * timestamp of the call.
 */
package app.core.analytics.event;

import app.core.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps the custom events tracked by the app, in order. */
public final class TrackingHandler {
    public final List<JSONObject> events = new ArrayList<>();

    public void trackEvent(String name, JSONObject properties) {
        try {
            events.add(new JSONObject().put("name", name).put("properties", properties).put("timestamp", System.currentTimeMillis()));
        } catch (JSONException e) {
            // When building the JSON fails, the event is dropped and only a warning is logged.
            Logger.logWarning(0, "Smartlook", "trackEvent(): " + e.getMessage());
        }
    }
}
