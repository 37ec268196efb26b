/*
 * Holds landing-page domains, an order id and three countdown values read from a JSON extension
 * object by fromJson. Nothing in the class changes the fields after parsing, and the getters only
 * expose them.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.json.JSONObject;

public class AdLandingConfig {

    private String siteDomain;
    private String siteSubDomain;
    private int interstitialCountdown;
    private int rewardedCountdown;
    private int rewardedInterstitialCountdown;
    private String orderId;

    /**
     * Returns null when ext is null, so callers must check the result. Otherwise every key is read
     * with the org.json opt methods, which do not throw. A missing domain or order key becomes an
     * empty string and a missing countdown becomes 0. For example, an object holding only order_id
     * yields empty domains and three zero countdowns.
     */
    public static AdLandingConfig fromJson(JSONObject ext) {
        AdLandingConfig config = null;
        if (ext != null) {
            config = new AdLandingConfig();
            config.siteDomain = ext.optString("lp_domain");
            config.siteSubDomain = ext.optString("lp_sub_domain");
            config.interstitialCountdown = ext.optInt("interstitial_countdown");
            config.rewardedCountdown = ext.optInt("rewarded_countdown");
            config.rewardedInterstitialCountdown = ext.optInt("rewarded_interstitial_countdown");
            config.orderId = ext.optString("order_id");
        }
        return config;
    }

    public String getSiteDomain() {
        return siteDomain;
    }

    /**
     * Returns the value parsed from lp_sub_domain.
     */
    public String getH5SiteDomain() {
        return siteSubDomain;
    }

    public int getInterstitialCountdown() {
        return interstitialCountdown;
    }

    public int getRewardedCountdown() {
        return rewardedCountdown;
    }

    public int getRewardedInterstitialCountdown() {
        return rewardedInterstitialCountdown;
    }

    public String getAdOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,
                "{siteDomain='%s', siteSubDomain='%s', orderId=%s, interstitialCountdown=%d, " +
                        "rewardedCountdown=%d, rewardedInterstitialCountdown=%d}",
                siteDomain, siteSubDomain, orderId, interstitialCountdown,
                rewardedCountdown, rewardedInterstitialCountdown);
    }
}
