package org.tellevo.ads.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.utils.SpManager;

public class AdsPrivacySettings {
    /**
     * Stores the GDPR user consent status.
     *
     * @param userConsent Status corresponding to user consent.
     */
    public static void setHasUserConsent(@NonNull Context context, boolean userConsent) {
        // Every setting goes straight into SpManager storage, so values persist independently of
        // AdsSdk initialization.
        SpManager manager = SpManager.getInstance(context);
        manager.savePrivacyGDPR(userConsent);
    }

    /**
     * Returns the stored GDPR user consent status.
     *
     * @return boolean
     */
    public static boolean hasUserConsent(@NonNull Context context) {
        SpManager manager = SpManager.getInstance(context);
        // The default when nothing was saved is decided by SpManager.
        return manager.getPrivacyGDPR();
    }

    /**
     * CCPA: Signals that user doesn't want selling of their PII
     *
     * @param doNotSell - true: don't sell, false: sell
     */
    public static void setDoNotSell(@NonNull Context context, boolean doNotSell) {
        SpManager manager = SpManager.getInstance(context);
        manager.savePrivacyCCPA(doNotSell);
    }

    /**
     * CCPA: Returns the stored "do not sell" flag.
     *
     * @return boolean
     */
    public static boolean isDoNotSell(@NonNull Context context) {
        SpManager manager = SpManager.getInstance(context);
        return manager.getPrivacyCCPA();
    }

    /**
     * COPPA: Marks the user as age restricted.
     *
     * @param isAgeRestrictedUser set true to mark the user as age restricted.
     */
    public static void setIsAgeRestrictedUser(@NonNull Context context, boolean isAgeRestrictedUser) {
        SpManager manager = SpManager.getInstance(context);
        manager.savePrivacyCOPPA(isAgeRestrictedUser);
    }

    /**
     * Returns whether the user is marked as age restricted.
     *
     * @return boolean
     */
    public static boolean isAgeRestrictedUser(@NonNull Context context) {
        SpManager manager = SpManager.getInstance(context);
        return manager.getPrivacyCOPPA();
    }

    /**
     * Stores whether ads should be personalized.
     *
     * @param personalizedAd true to request personalized ads
     */
    public static void setPersonalizedAd(@NonNull Context context, boolean personalizedAd) {
        // Only a setter is exposed here. The stored value is read elsewhere.
        SpManager manager = SpManager.getInstance(context);
        manager.saveAdPersonalized(personalizedAd);
    }

    /**
     * Limits the level of content requested by specifying the maximum
     * content rating for ads. Only "G", "MA", "", "PG" and "T" are stored.
     *
     * @param maxContentRating the maximum content rating
     */
    public static void setMaxAdContentRating(@NonNull Context context, @Nullable String maxContentRating) {
        if (maxContentRating != null) {
            // Any other value, including null, is ignored silently and the stored rating stays
            // unchanged. The empty string is an accepted value that gets stored.
            if ("G".equals(maxContentRating)
                    || "MA".equals(maxContentRating)
                    || "".equals(maxContentRating)
                    || "PG".equals(maxContentRating)
                    || "T".equals(maxContentRating)) {
                SpManager manager = SpManager.getInstance(context);
                manager.saveMaxAdContentRating(maxContentRating);
            }
        }
    }

}
