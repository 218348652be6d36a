package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.api.model.InitResponse;
import app.core.api.model.SdkSettings;
import app.core.json.JsonDeserializer;
import app.core.json.JsonValidator;

import org.json.JSONObject;

/**
 * The SDK's stored values, all in the "SMART_LOOK_SDK" preferences.
 */
public final class PreferenceStorage {

    private PreferenceStorage() {
    }

    public static SharedPreferences getPreferences() {
        return ContextExtractor.appContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
    }

    /**
     * Forgets what belongs to the last session: its init response with the replay url.
     */
    public static void clearSessionData() {
        getPreferences().edit().remove("SDK_INIT_RESPONSE").apply();
    }

    /**
     * True when nothing is stored under the key, or the stored JSON is accepted by the
     * deserializer.
     */
    public static boolean isStoredValueValid(String key, JsonDeserializer<?> deserializer) {
        String stored = getPreferences().getString(key, null);
        return stored == null || JsonValidator.isValid(stored, deserializer);
    }

    public static void putBoolean(boolean value, String key) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String value, String key) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void setFrameRate(int frameRate) {
        getPreferences().edit().putInt("SDK_FRAME_RATE", frameRate).apply();
    }

    public static void setApiKey(String apiKey) {
        putString(apiKey, "SDK_API_KEY");
    }

    public static SdkSettings.Options getSdkOptions() {
        return read("SDK_OPTIONS", SdkSettings.Options.deserializer);
    }

    public static InitResponse getInitResponse() {
        return read("SDK_INIT_RESPONSE", InitResponse.deserializer);
    }

    public static String getRenderingMode() {
        return getPreferences().getString("INTERNAL_RENDERING_MODE", null);
    }

    // The stored model, or null when the key is absent or its JSON is not valid.
    private static <T> T read(String key, JsonDeserializer<T> deserializer) {
        String stored = getPreferences().getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return deserializer.fromJson(new JSONObject(stored));
        } catch (Exception e) {
            return null;
        }
    }
}
