/*
 * Collects loose key-value pairs in a raw map and turns them into a JSONObject. putJson and putMap
 * copy top-level entries, so a later put replaces an earlier value under the same key, and null
 * inputs are ignored. getParams returns the same map this object writes to.
 */
package org.tellevo.ads.core.internal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsonParams implements Serializable {
    private final Map params = new HashMap();

    public JSONObject toJson() {
        return new JSONObject(params);
    }

    public void putString(String key, String value) {
        params.put(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        params.put(key, value);
    }

    public void putJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            params.put(key, jsonObject.opt(key));
        }
    }

    public void putMap(Map map) {
        if (map == null) {
            return;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.put(key, map.get(key));
        }
    }

    public Map getParams() {
        return params;
    }
}
