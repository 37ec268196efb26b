/*
 * Holds a width, a height and an optional orientation for JSON output. Width and height are fixed
 * at construction, and orientation is a public field set afterwards. toJson writes them under the
 * keys w, h and orientation using the base class's putOptional helper.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;

public class ScreenSize extends SerializableJsonBean {
    private final Integer width;
    private final Integer height;
    public Integer orientation;

    public ScreenSize(Integer width, Integer height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        putOptional(result, "w", width);
        putOptional(result, "h", height);
        putOptional(result, "orientation", orientation);
        return result;
    }
}
