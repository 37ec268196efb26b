/*
 * Lists the ad formats as shared constants, each pairing a numeric type code with a text label,
 * and resolves either form back to a constant. AdsEvent stores the label and turns it back into a
 * format through formatFromName. formatFromType serves callers that hold only the numeric code.
 * The class is final, and equality compares the exact class, label and type.
 */
package org.tellevo.ads.common.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.tellevo.ads.common.log.AdsLog;

public final class AdsFormat {

    public static final AdsFormat BANNER = new AdsFormat(1, "banner");

    public static final AdsFormat APP_OPEN = new AdsFormat(2, "app_open");

    public static final AdsFormat INTERSTITIAL = new AdsFormat(3, "interstitial");

    public static final AdsFormat REWARDED = new AdsFormat(4, "rewarded");

    public static final AdsFormat NATIVE = new AdsFormat(5, "native");

    public static final AdsFormat IN_STREAM = new AdsFormat(6, "in_stream");

    public static final AdsFormat REWARDED_INTERSTITIAL = new AdsFormat(7,
            "rewarded_interstitial");

    /**
     * The two H5 formats are the ones AdsEvent.setAdFormat tags as no_floor_price.
     */
    public static final AdsFormat INTERSTITIAL_H5 = new AdsFormat(8,
            "h5_interstitial");

    public static final AdsFormat REWARDED_H5 = new AdsFormat(9,
            "h5_reward");

    private final int type;

    @NonNull
    private final String label;

    /**
     * The public constructor allows formats beyond the constants; neither lookup below ever
     * returns such an instance.
     */
    public AdsFormat(int type, @NonNull String label) {
        this.type = type;
        this.label = label;
    }

    @Nullable
    public static AdsFormat formatFromName(@Nullable String name) {
        // Matching is case-insensitive on labels and runs in an order different from the
        // declarations. Besides app_open, the name splash also maps to APP_OPEN, so "SPLASH"
        // returns APP_OPEN. Empty input returns null quietly, and unknown names are logged and
        // return null.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (name.equalsIgnoreCase(BANNER.getLabel())) {
            return BANNER;
        } else if (name.equalsIgnoreCase(NATIVE.getLabel())) {
            return NATIVE;
        } else if (name.equalsIgnoreCase(INTERSTITIAL.getLabel())) {
            return INTERSTITIAL;
        } else if (name.equalsIgnoreCase("splash")
                || name.equalsIgnoreCase(APP_OPEN.getLabel())) {
            return APP_OPEN;
        } else if (name.equalsIgnoreCase(REWARDED.getLabel())) {
            return REWARDED;
        } else if (name.equalsIgnoreCase(REWARDED_INTERSTITIAL.getLabel())) {
            return REWARDED_INTERSTITIAL;
        } else if (name.equalsIgnoreCase(REWARDED_H5.getLabel())) {
            return REWARDED_H5;
        } else if (name.equalsIgnoreCase(INTERSTITIAL_H5.getLabel())) {
            return INTERSTITIAL_H5;
        } else if (name.equalsIgnoreCase(IN_STREAM.getLabel())) {
            return IN_STREAM;
        } else {
            AdsLog.e("Unknown ad format: %s", name);
            return null;
        }
    }

    @Nullable
    public static AdsFormat formatFromType(int type) {
        // Compares the code against each constant's type, so 7 returns REWARDED_INTERSTITIAL. Any
        // other number, including 0 or a negative, is logged and returns null.
        if (type == BANNER.getType()) {
            return BANNER;
        } else if (type == APP_OPEN.getType()) {
            return APP_OPEN;
        } else if (type == INTERSTITIAL.getType()) {
            return INTERSTITIAL;
        } else if (type == REWARDED.getType()) {
            return REWARDED;
        } else if (type == NATIVE.getType()) {
            return NATIVE;
        } else if (type == IN_STREAM.getType()) {
            return IN_STREAM;
        } else if (type == REWARDED_INTERSTITIAL.getType()) {
            return REWARDED_INTERSTITIAL;
        } else if (type == INTERSTITIAL_H5.getType()) {
            return INTERSTITIAL_H5;
        } else if (type == REWARDED_H5.getType()) {
            return REWARDED_H5;
        } else {
            AdsLog.e("Unknown ad format type: %d", type);
            return null;
        }
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // Uses an exact-class check rather than instanceof. Both label and type must match, so a
        // custom format that reuses a constant's label with another type is not equal to that
        // constant.
        if (o == null || AdsFormat.class != o.getClass()) return false;
        AdsFormat adsFormat = (AdsFormat) o;
        return Objects.equals(label, adsFormat.label) && type == adsFormat.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, type);
    }
}
