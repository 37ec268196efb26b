package org.tellevo.ads.core.internal;

import org.json.JSONObject;

/**
 * Device object for a bid request. Every field is nullable, and null fields are left out of the
 * JSON.
 */
public class DeviceInfo extends SerializableJsonBean {

    /**
     * user agent
     */
    public String userAgent;
    /**
     * Device type:
     * 1 - Mobile/Tablet
     * 4 - Mobile
     * 5 - Tablet
     */
    public Integer deviceType;
    /**
     * Device make(e.g., “Apple”)
     */
    public String make;
    /**
     * Device model(e.g., “iPhone”)
     */
    public String model;
    /**
     * Device OS(e.g., “iOS”)
     */
    public String os;
    /**
     * Device OS version(e.g., “3.1.2”)
     */
    public String osVersion;
    /**
     * Carrier or Service provider or ISP (i.e. phone carrier or broadband provider)
     */
    public String carrier;
    /**
     * Mobile Country Code and Mobile Network Code
     */
    public String mccmnc;
    /**
     * ISO-639-1-alpha-2 Language of the device (e.g., “en” for English)
     */
    public String language;
    /**
     * Screen size - height in pixel(e.g., 768 )
     */
    public Integer height;
    /**
     * Screen size- width in pixel(e.g., 1024 )
     */
    public Integer width;
    /**
     * Pixels Per Inch on the screen.
     */
    public Integer ppi;
    /**
     * Pixel device density.
     */
    public Float pxRatio;
    /**
     * Client connectivity status of the device(i.e. Wifi, 3G, 4G)
     */
    public Integer connectionType;
    /**
     * Device ID such as IDFA(for ios)/AdID(for Android)
     */
    public String ifa;
    /**
     * A Boolean indicates whether DNT(do not track) is enabled or not, 0 = not limited, 1 = limited.
     */
    public Integer lmt;
    /**
     * UUID get from device
     */
    public String deviceId;
    /**
     * sha-1 value of device id
     */
    public String dpidSha1;
    /**
     * md5 value of device id
     */
    public String dpidMd5;
    /**
     * extension fields
     */
    private JsonParams extension;

    public enum DeviceType {
        MOBILE_TABLET(1),
        MOBILE(4),
        TABLET(5);

        public final int code;

        DeviceType(int code) {
            this.code = code;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        putOptional(json, "ua", userAgent);
        putOptional(json, "devicetype", deviceType);
        putOptional(json, "make", make);
        putOptional(json, "model", model);
        putOptional(json, "os", os);
        putOptional(json, "osv", osVersion);
        putOptional(json, "language", language);
        putOptional(json, "h", height);
        putOptional(json, "w", width);
        putOptional(json, "ppi", ppi);
        putOptional(json, "pxratio", pxRatio);
        putOptional(json, "connectiontype", connectionType);
        putOptional(json, "ifa", ifa);
        putOptional(json, "lmt", lmt);
        putOptional(json, "carrier", carrier);
        putOptional(json, "mccmnc", mccmnc);
        putOptional(json, "deviceid", deviceId);
        putOptional(json, "dpidmd5", dpidMd5);
        putOptional(json, "dpidsha1", dpidSha1);
        // The extension is serialized only when present; otherwise putOptional gets null and skips
        // "ext".
        putOptional(json, "ext", extension != null ? extension.toJson() : null);

        return json;
    }
}
