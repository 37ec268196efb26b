/*
 * Parses one bid response object into an offer. parse copies the fields it knows, keeps the source
 * object and its string form, maps the numeric type to an ad format, and flattens the targeting
 * object into a string map. The getters then expose those values.
 */
package org.tellevo.ads.core.internal;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

public class BidOffer {

    private String id;
    private String rawJson;
    private JSONObject json;
    private String seat;
    private int type;
    private double cpm;
    private String adm;
    private AdsFormat format;
    private int width;
    private int height;
    private int expiry;
    private JsonParams ext;
    private final Map<String, String> targeting = new HashMap<>();
    private JSONObject targetingJson;

    protected BidOffer() {//protected修饰，隐藏构造，禁止直接使用
    }

    /**
     * Returns null for a null input. Absent keys fall back to defaults: id and seat are null,
     * type, w, h and expiry are 0, cpm is 0, and adm stays null unless the key is present.
     */
    public static BidOffer parse(final JSONObject json) {
        if (json == null) {
            return null;
        }

        final BidOffer bean = new BidOffer();
        bean.json = json;
        bean.rawJson = json.toString();
        bean.id = json.optString("id", null);
        bean.seat = json.optString("seat", null);
        bean.type = json.optInt("type");
        bean.format = AdsFormat.formatFromType(bean.type);
        bean.cpm = json.optDouble("cpm", 0);
        if (json.has("adm")) {
            bean.adm = json.optString("adm");
        }
        bean.width = json.optInt("w");
        bean.height = json.optInt("h");
        bean.expiry = json.optInt("expiry");

        // ext is built only when the key exists; a value that is not an object reaches putJson as
        // null.
        if (json.has("ext")) {
            bean.ext = new JsonParams();
            JSONObject extObject = json.optJSONObject("ext");
            bean.ext.putJson(extObject);
        }

        JSONObject targetingObject = json.optJSONObject("targeting");
        bean.targetingJson = targetingObject;

        if (targetingObject != null) {
            copyTargeting(bean.targeting, targetingObject);
        }

        return bean;
    }

    private static void copyTargeting(Map<String, String> dst, JSONObject targetingObject) {
        if (targetingObject == null || dst == null) {
            return;
        }

        // Each value is stored through optString, so a non-string value ends up as its string
        // form, e.g. 5 becomes "5".
        final Iterator<String> it = targetingObject.keys();
        while (it.hasNext()) {
            final String key = it.next();
            final String val = targetingObject.optString(key);
            dst.put(key, val);
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public JSONObject getJson() {
        return json;
    }

    public double getCpm() {
        return cpm;
    }

    public AdsFormat getFormat() {
        return format;
    }

    @Nullable
    public String getAdm() {
        return adm;
    }

    public JsonParams getExt() {
        if (ext == null) {
            ext = new JsonParams();
        }

        return ext;
    }

    /**
     * Returns the internal map itself, so changes a caller makes also change this offer.
     */
    public Map<String, String> getTargeting() {
        return targeting;
    }

    public JSONObject getTargetingJson() {
        return targetingJson;
    }
}
