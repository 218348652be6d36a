package app.core.json;

import org.json.JSONObject;

public final class JsonValidator {

    private JsonValidator() {
    }

    /**
     * True when the text is a JSON object that the deserializer accepts.
     */
    public static boolean isValid(String json, JsonDeserializer<?> deserializer) {
        try {
            deserializer.fromJson(new JSONObject(json));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
