/*
 * Persists device identifiers, privacy-consent flags and ad settings in a private preferences file
 * named "wgt_preferences", reached through one process-wide instance from getInstance. Every
 * setter except the Android ID and user agent ones writes the value into a static in-memory Bundle
 * and then to the file. The matching getter reads the Bundle first and falls back to the file, so
 * values saved in this process are served without a file read. When the file cannot be opened,
 * utils stays null: writes reach only the Bundle, reads return the default or "", and the "Set"
 * checks report false.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.log.AdsLog;

public class SpManager {

    /**
     * Created lazily by getInstance and never reset, so the context passed on the first call is
     * the only one ever used.
     */
    private static SpManager instance;
    /**
     * Static, so it outlives the instance and only ever holds values saved in this process;
     * clear() empties it together with the file.
     */
    private static final Bundle cacheBundle = new Bundle();
    /**
     * Static but assigned only in the constructor; it is null when opening the file threw, and
     * every private helper below checks for that before touching it.
     */
    private static SPUtils utils = null;

    private static final String KEY_PRIVACY_GDPR = "privacy_gdpr";
    private static final String KEY_PRIVACY_CCPA = "privacy_ccpa";
    private static final String KEY_PRIVACY_COPPA = "privacy_coppa";

    private static final String KEY_AD_PERSONALIZED = "ad_personalized";
    private static final String KEY_AD_MAX_CONTENT_RATING = "ad_max_content_rating";
    private static final String KEY_AD_ADS_CONFIGURATION = "ads_configuration";

    /**
     * Unlike the privacy and ad setters, this skips the Bundle, so if the file cannot be opened
     * the value is not kept at all and getAndroidId returns "".
     */
    public synchronized void saveAndroidId(@NonNull String androidId) {
        saveString("android_id", androidId);
    }

    @NonNull
    public synchronized String getAndroidId() {
        return getString("android_id");
    }

    public synchronized void saveUserAgent(@NonNull String userAgent) {
        saveString("user_agent", userAgent);
    }

    @NonNull
    public synchronized String getUserAgent() {
        return getString("user_agent");
    }

    public synchronized void savePrivacyGDPR(boolean isConsent) {
        cacheBundle.putBoolean(KEY_PRIVACY_GDPR, isConsent);
        saveBoolean(KEY_PRIVACY_GDPR, isConsent);
    }

    /**
     * A cached value wins over the file; with neither present the result is true, so an unset flag
     * reads the same as a saved true.
     */
    public synchronized boolean getPrivacyGDPR() {
        if (cacheBundle.containsKey(KEY_PRIVACY_GDPR)) {
            return cacheBundle.getBoolean(KEY_PRIVACY_GDPR, true);
        }

        return getBoolean(KEY_PRIVACY_GDPR, true);
    }

    /**
     * Consults only the file, not the Bundle, so after a save with utils null this returns false
     * even though getPrivacyGDPR returns the saved value.
     */
    public synchronized boolean isPrivacyGDPRSet() {
        return contains(KEY_PRIVACY_GDPR);
    }

    public synchronized void savePrivacyCCPA(boolean isConsent) {
        cacheBundle.putBoolean(KEY_PRIVACY_CCPA, isConsent);
        saveBoolean(KEY_PRIVACY_CCPA, isConsent);
    }

    public synchronized boolean getPrivacyCCPA() {
        if (cacheBundle.containsKey(KEY_PRIVACY_CCPA)) {
            return cacheBundle.getBoolean(KEY_PRIVACY_CCPA, true);
        }

        return getBoolean(KEY_PRIVACY_CCPA, true);
    }

    public synchronized boolean isPrivacyCCPASet() {
        return contains(KEY_PRIVACY_CCPA);
    }

    public synchronized void savePrivacyCOPPA(boolean realConsent) {
        cacheBundle.putBoolean(KEY_PRIVACY_COPPA, realConsent);
        saveBoolean(KEY_PRIVACY_COPPA, realConsent);
    }

    public synchronized boolean getPrivacyCOPPA() {
        if (cacheBundle.containsKey(KEY_PRIVACY_COPPA)) {
            return cacheBundle.getBoolean(KEY_PRIVACY_COPPA, true);
        }

        return getBoolean(KEY_PRIVACY_COPPA, true);
    }

    public synchronized boolean isPrivacyCOPPASet() {
        return contains(KEY_PRIVACY_COPPA);
    }

    public synchronized void saveAdPersonalized(boolean isConsent) {
        cacheBundle.putBoolean(KEY_AD_PERSONALIZED, isConsent);
        saveBoolean(KEY_AD_PERSONALIZED, isConsent);
    }

    public synchronized boolean getPersonalizedAd() {
        if (cacheBundle.containsKey(KEY_AD_PERSONALIZED)) {
            return cacheBundle.getBoolean(KEY_AD_PERSONALIZED, true);
        }

        return getBoolean(KEY_AD_PERSONALIZED, true);
    }

    /**
     * Like the other "Set" checks, this looks at the file only.
     */
    public synchronized boolean isPersonalizedAdSet() {
        return contains(KEY_AD_PERSONALIZED);
    }

    public synchronized void saveMaxAdContentRating(@NonNull String maxAdContentRating) {
        cacheBundle.putString(KEY_AD_MAX_CONTENT_RATING, maxAdContentRating);
        saveString(KEY_AD_MAX_CONTENT_RATING, maxAdContentRating);
    }

    /**
     * Returns "" when neither the Bundle nor the file holds a rating.
     */
    @NonNull
    public synchronized String getMaxAdContentRating() {
        if (cacheBundle.containsKey(KEY_AD_MAX_CONTENT_RATING)) {
            return cacheBundle.getString(KEY_AD_MAX_CONTENT_RATING, "");
        }

        return getString(KEY_AD_MAX_CONTENT_RATING);
    }

    public synchronized void saveAdsConfiguration(@NonNull String configuration) {
        cacheBundle.putString(KEY_AD_ADS_CONFIGURATION, configuration);
        saveString(KEY_AD_ADS_CONFIGURATION, configuration);
    }

    @NonNull
    public synchronized String getAdsConfiguration() {
        if (cacheBundle.containsKey(KEY_AD_ADS_CONFIGURATION)) {
            return cacheBundle.getString(KEY_AD_ADS_CONFIGURATION, "");
        }

        return getString(KEY_AD_ADS_CONFIGURATION);
    }

    /**
     * Both stores must be emptied; because the Bundle is static, leaving it would make the getters
     * keep returning values the file no longer has.
     */
    public synchronized void clear() {
        cacheBundle.clear();
        if (utils != null) {
            utils.clear();
        }
    }

    /**
     * Any exception while opening the preferences is logged and swallowed, leaving an object that
     * keeps values only in memory.
     */
    private SpManager(Context context) {
        try {
            utils = SPUtils.getInstance(context, "wgt_preferences", Context.MODE_PRIVATE);
        } catch (Exception e) {
            String message = e.getMessage();
            AdsLog.e("Cannot access to SharedPreferences: %s", message);
            utils = null;
        }
    }

    /**
     * Static synchronized, so concurrent first calls still create a single instance; the context
     * argument of later calls is ignored.
     */
    public synchronized static SpManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpManager(context);
        }
        return instance;
    }

    private synchronized void saveString(String key, String value) {
        if (utils != null) {
            utils.put(key, value, false);
        }
    }

    private synchronized void saveBoolean(String key, boolean value) {
        if (utils != null) {
            utils.put(key, value, false);
        }
    }

    /**
     * Returns "" for both a missing key and an unavailable file, so callers cannot tell these
     * cases apart.
     */
    private synchronized String getString(String key) {
        if (utils == null) return "";
        return utils.getString(key, "");
    }

    private synchronized boolean getBoolean(String key, boolean defValue) {
        if (utils == null) return defValue;
        return utils.getBoolean(key, defValue);
    }

    private synchronized boolean contains(String key) {
        if (utils == null) return false;
        return utils.contains(key);
    }
}
