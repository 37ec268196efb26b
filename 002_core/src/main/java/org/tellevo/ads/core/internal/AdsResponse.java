/*
 * Parses the whole ad config response string into the app identity, channel status, landing config
 * and ad unit model, and keeps the re-serialized JSON.
 */
package org.tellevo.ads.core.internal;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;

public class AdsResponse {

    private String appId;
    private String appName;
    private AdsChannelStatus adsStatus;
    private AdLandingConfig adsConfig;
    private AdsModel adsModel;

    private String json;

    public static AdsResponse parse(String json) {

        // Blank input gives null, and so does malformed JSON, after the parser message is logged.
        if (StringUtils.isBlank(json)) {
            return null;
        }

        try {

            JSONObject jsonObject = new JSONObject(json);

            AdsResponse response = new AdsResponse();
            // With the null default, appId and appName stay null when absent instead of becoming
            // empty strings.
            response.appId = jsonObject.optString("app_id", null);
            response.appName = jsonObject.optString("app_name",null);
            // The status is null when ad_status is missing. adsModel is never null after a
            // successful parse, because AdsModel.parse returns an empty model for a missing
            // h5_adunits.
            response.adsStatus = AdsChannelStatus.parse(jsonObject.optJSONObject("ad_status"));
            response.adsConfig = AdLandingConfig.fromJson(jsonObject.optJSONObject("h5_adconfig"));
            response.adsModel = AdsModel.parse(jsonObject.optJSONObject("h5_adunits"));
            response.json = jsonObject.toString();

            return response;
        } catch (JSONException err) {
            AdsLog.eTag("AdsConfig", "error: %s", err.getMessage());
        }

        return null;
    }

    public String getJson() {
        return json;
    }

    public AdsChannelStatus getAdsStatus() {
        return adsStatus;
    }

    public AdsModel getAdsModel() {
        return adsModel;
    }

    public AdLandingConfig getAdsConfig() {
        return adsConfig;
    }

    @Override
    public String toString() {
        return String.format("AdsResponse{appId='%s', appName='%s', adsStatus=%s, adsConfig=%s, adsModel=%s}",
                appId, appName, adsStatus, adsConfig, adsModel);
    }
}
