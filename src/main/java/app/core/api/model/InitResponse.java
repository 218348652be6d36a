package app.core.api.model;

import app.core.json.JsonDeserializer;

/** Stored answer to a session start: the link to the session's replay. */
public final class InitResponse {
    public String sessionUrl;

    public static final JsonDeserializer<InitResponse> deserializer = json -> {
        InitResponse initResponse = new InitResponse();
        initResponse.sessionUrl = json.isNull("sessionUrl") ? null : json.getString("sessionUrl");
        return initResponse;
    };
}
