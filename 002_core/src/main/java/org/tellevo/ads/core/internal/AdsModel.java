/*
 * Groups the ad units of the server config by format. For each of five format labels it reads a
 * JSON array and parses every object entry into an AdUnit tagged with that format. It appends each
 * unit to that format's list and to one shared map keyed by ad unit id. The lists and the map are
 * returned directly and stay mutable.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;

public class AdsModel {

    private final List<AdUnit> rewardedAds = new ArrayList<>();
    private final List<AdUnit> rewardedInterstitialAds = new ArrayList<>();
    private final List<AdUnit> interstitialAds = new ArrayList<>();
    private final List<AdUnit> interstitialH5Ads = new ArrayList<>();
    private final List<AdUnit> rewardedH5Ads = new ArrayList<>();
    private final Map<String, AdUnit> adsById = new HashMap<>();

    private String json;

    public static AdsModel parse(JSONObject jsonObject) {
        AdsModel model = new AdsModel();
        // A null object gives an empty model whose json stays null, never a null model.
        if (jsonObject == null) {
            return model;
        }

        JSONArray rewardedArray = jsonObject.optJSONArray(AdsFormat.REWARDED.getLabel());
        JSONArray rewardedInterstitialArray = jsonObject.optJSONArray(AdsFormat.REWARDED_INTERSTITIAL.getLabel());
        JSONArray interstitialArray = jsonObject.optJSONArray(AdsFormat.INTERSTITIAL.getLabel());
        JSONArray interstitialH5AdsArray = jsonObject.optJSONArray(AdsFormat.INTERSTITIAL_H5.getLabel());
        JSONArray rewardedH5AdsArray = jsonObject.optJSONArray(AdsFormat.REWARDED_H5.getLabel());

        // The order of these calls matters for the shared map: a unit id present in several
        // formats ends up mapped to the unit parsed last. For example, id a in both rewarded and
        // interstitial maps to the interstitial unit, while each list still holds its own unit.
        addAds(rewardedArray, AdsFormat.REWARDED, model.getRewardedAds(), model.getAdsById());
        addAds(rewardedInterstitialArray, AdsFormat.REWARDED_INTERSTITIAL, model.getRewardedInterstitialAds(), model.getAdsById());
        addAds(interstitialArray, AdsFormat.INTERSTITIAL, model.getInterstitialAds(), model.getAdsById());
        addAds(interstitialH5AdsArray, AdsFormat.INTERSTITIAL_H5, model.getInterstitialH5Ads(), model.getAdsById());
        addAds(rewardedH5AdsArray, AdsFormat.REWARDED_H5, model.getRewardedH5Ads(), model.getAdsById());

        model.json = jsonObject.toString();
        return model;
    }

    private static void addAds(JSONArray jsonArray, AdsFormat adsFormat, List<AdUnit> list, Map<String, AdUnit> map) {

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for entries that aren't objects, so AdUnit.parse
                // returns null and those entries are skipped. A missing adunit_id becomes an
                // empty-string map key.
                AdUnit unit = AdUnit.parse(jsonArray.optJSONObject(i), adsFormat);
                if (unit != null) {
                    list.add(unit);
                    map.put(unit.getAdUnitId(), unit);
                }
            }
        }
    }

    public List<AdUnit> getRewardedAds() {
        return rewardedAds;
    }

    public List<AdUnit> getRewardedInterstitialAds() {
        return rewardedInterstitialAds;
    }

    public List<AdUnit> getInterstitialAds() {
        return interstitialAds;
    }

    public List<AdUnit> getInterstitialH5Ads() {
        return interstitialH5Ads;
    }

    public List<AdUnit> getRewardedH5Ads() {
        return rewardedH5Ads;
    }

    public Map<String, AdUnit> getAdsById() {
        return adsById;
    }

    @Override
    public String toString() {
        // The two H5 lists are not printed.
        return String.format("{siteAds=%s, rewardedAds=%s, rewardedInterstitialAds=%s, interstitialAds=%s}",
                adsById, rewardedAds, rewardedInterstitialAds, interstitialAds);
    }
}
