/*
 * Assembles the outgoing bid request. Setters fill id and ad. The lazy getters create the app,
 * device, privacy and ext parts on first use so callers can fill them in place. toJson nests each
 * part's own JSON under its key.
 */
package org.tellevo.ads.core.internal;

import android.text.TextUtils;

import org.json.JSONObject;

public class BidRequest extends SerializableJsonBean {

    private String id;
    private BidAd ad;
    private AppInfo app;
    private DeviceInfo device;
    private RequestPrivacyData regs;
    private JsonParams ext;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // An empty id is passed as null, the same as an id that was never set.
        putOptional(jsonObject, "id", !TextUtils.isEmpty(id) ? id : null);
        putOptional(jsonObject, "ad", ad != null ? ad.toJson() : null);
        putOptional(jsonObject, "app", app != null ? app.toJson() : null);
        putOptional(jsonObject, "device", device != null ? device.toJson() : null);
        putOptional(jsonObject, "regs", regs != null ? regs.toJson() : null);
        putOptional(jsonObject, "ext", ext != null ? ext.toJson() : null);
        return jsonObject;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAd(BidAd ad) {
        this.ad = ad;
    }

    /**
     * Each lazy getter returns the same instance on later calls, so values set through it stay in
     * the request until it is serialized.
     */
    public AppInfo getApp() {
        if (this.app == null) {
            this.app = new AppInfo();
        }

        return this.app;
    }

    public DeviceInfo getDevice() {
        if (this.device == null) {
            this.device = new DeviceInfo();
        }

        return this.device;
    }

    public RequestPrivacyData getRegs() {
        if (this.regs == null) {
            this.regs = new RequestPrivacyData();
        }

        return this.regs;
    }

    public JsonParams getExt() {
        if (this.ext == null) {
            this.ext = new JsonParams();
        }

        return this.ext;
    }
}
