/*
 * Describes one requested ad slot as JSON: a type, an id, a size whose orientation can be set
 * later, and an ext map that is created only on first request.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;

public class BidAd extends SerializableJsonBean {

    private final Integer type;
    private final String id;
    private final ScreenSize size;

    /**
     * Stays null until getExt is called, so toJson passes null for "ext" when no caller asked for
     * it.
     */
    private JsonParams ext;

    public BidAd(Integer type, String id, int width, int height) {
        this.type = type;
        this.id = id;
        this.size = new ScreenSize(width, height);
    }

    public JsonParams getExt() {
        if (ext == null) {
            ext = new JsonParams();
        }
        return ext;
    }

    public void setOrientation(int orientation) {
        // The orientation is part of the size, so it is written into "format".
        this.size.orientation = orientation;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        putOptional(jsonObject, "type", type);
        putOptional(jsonObject, "id", id);
        putOptional(jsonObject, "format", size.toJson());
        putOptional(jsonObject, "ext", ext != null ? ext.toJson() : null);
        return jsonObject;
    }
}
