/*
 * Reads the ad server's JSON envelope: a success flag, a message and a data object.
 */
package org.tellevo.ads.common.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    private final JSONObject json;

    public ServerResponse(String jsonStr) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        json = new JSONObject(jsonStr);
    }

    public boolean isSuccess() {
        // A missing or non-boolean "success" reads as false.
        return json.optBoolean("success");
    }

    public String getMessage() {
        // The default text is used when "msg" is absent.
        return json.optString("msg", "The ad server did not return any available ads.");
    }

    public JSONObject getData() {
        JSONObject data = json.optJSONObject("data");
        // Returns a new empty object when "data" is missing or not an object, so callers need no
        // null check.
        return data != null ? data : new JSONObject();
    }
}
