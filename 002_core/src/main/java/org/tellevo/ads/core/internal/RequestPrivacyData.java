/*
 * Bid request "regs" object that CoppaRequestFiller sets coppa on; toJson writes the gpp, gpp_sid,
 * coppa and ext keys through putOptional.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 隐私数据: GPP、COPPA、ext
 */
public class RequestPrivacyData extends SerializableJsonBean{
    public String gpp;
    public JSONArray gppSid;
    public Integer coppa;
    private JsonParams extData;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        putOptional(json, "gpp", gpp);
        putOptional(json, "gpp_sid", gppSid);
        putOptional(json, "coppa", coppa);
        // ext is built from extData only when extData exists; otherwise null is passed.
        putOptional(json, "ext", extData != null ? extData.toJson() : null);
        return json;
    }
}
