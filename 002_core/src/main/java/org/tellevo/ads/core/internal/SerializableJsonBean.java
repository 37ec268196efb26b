package org.tellevo.ads.core.internal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializableJsonBean implements Serializable {

    /**
     * A null value leaves the key out instead of writing a JSON null.
     */
    protected void putOptional(JSONObject jsonObject, String key, Object object) {
        try {
            jsonObject.putOpt(key, object);
        } catch (JSONException ignored) {
            // putOpt only throws for a null key or a non-finite number; the key is left out.
        }
    }

    public abstract JSONObject toJson();
}
