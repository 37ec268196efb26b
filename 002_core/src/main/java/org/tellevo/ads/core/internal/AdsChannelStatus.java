/*
 * Parses the per-channel on/off flags from the status object of the server config and keeps that
 * object's JSON.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONObject;

public class AdsChannelStatus {

    private boolean gamStatus;
    private boolean siteStatus;
    private boolean adServerStatus;

    private String json;

    /**
     * Returns null for a null object; any flag that is missing reads as false through optBoolean.
     */
    public static AdsChannelStatus parse(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }

        try {
            AdsChannelStatus status = new AdsChannelStatus();
            status.gamStatus = jsonObject.optBoolean("gam_status");
            // The server key here is h5_status, and it backs siteStatus.
            status.siteStatus = jsonObject.optBoolean("h5_status");
            status.adServerStatus = jsonObject.optBoolean("ad_server_status");
            status.json = jsonObject.toString();
            return status;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getGamStatus() {
        return gamStatus;
    }

    public boolean getSiteStatus() {
        return siteStatus;
    }

    public boolean getAdServerStatus() {
        return adServerStatus;
    }

    @Override
    public String toString() {
        // gamStatus is printed under the name adManagerStatus.
        return String.format("{adManagerStatus=%s, siteStatus=%s, adServerStatus=%s}",
                gamStatus, siteStatus, adServerStatus);
    }
}
