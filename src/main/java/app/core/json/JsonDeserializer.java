package app.core.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a model from its stored JSON form; throws when the JSON does not describe one.
 */
public interface JsonDeserializer<T> {
    T fromJson(JSONObject json) throws JSONException;
}
