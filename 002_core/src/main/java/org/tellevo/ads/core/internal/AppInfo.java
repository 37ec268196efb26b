/*
 * The app identity block of a bid request, serialized under short JSON keys with the ext params
 * nested.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;

public class AppInfo extends SerializableJsonBean {

    public String appId;
    public String appName;
    public String bundleId;
    public String appVersion;
    public JsonParams extInfo;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        putOptional(jsonObject, "id", appId);
        putOptional(jsonObject, "name", appName);
        putOptional(jsonObject, "bundle", bundleId);
        putOptional(jsonObject, "ver", appVersion);
        putOptional(jsonObject, "ext", extInfo != null ? extInfo.toJson() : null);
        return jsonObject;
    }

    public JsonParams getExtInfo() {
        // Created on first access so callers can add entries; until then toJson passes null for
        // ext.
        if(extInfo == null){
            this.extInfo = new JsonParams();
        }
        return this.extInfo;
    }
}
