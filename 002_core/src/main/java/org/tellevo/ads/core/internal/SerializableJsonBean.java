package org.tellevo.ads.core.internal;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializableJsonBean implements Serializable {

    /**
     * A null value leaves the key out instead of writing a JSON null.
     */
    protected void putOptional(JSONObject jsonObject, String key, Object object) throws JSONException {
        jsonObject.putOpt(key, object);
    }
}
