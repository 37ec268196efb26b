/*
 * Names the kinds of ad events that AdsEvent records, as shared constants keyed by a lowercase
 * name, with a case-insensitive lookup from name back to constant. AdsEvent stores only the name
 * and calls formatFromName to recover the type. Each constant's name must therefore stay distinct
 * for that round trip to return the same constant.
 */
package org.tellevo.ads.common.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

import org.tellevo.ads.common.log.AdsLog;

public class AdsEventType {

    public static final AdsEventType CRASH = new AdsEventType("crash");

    public static final AdsEventType AD_REQUEST = new AdsEventType("request");

    public static final AdsEventType AD_RESPONSE = new AdsEventType("response");

    public static final AdsEventType AD_DISPLAY = new AdsEventType("display");

    public static final AdsEventType AD_DISPLAY_FAILURE = new AdsEventType("display_failed");

    public static final AdsEventType AD_IMPRESSION = new AdsEventType("impression");

    public static final AdsEventType AD_CLICK = new AdsEventType("click");

    public static final AdsEventType AD_EXPIRED = new AdsEventType("expired");

    public static final AdsEventType AD_HIDDEN = new AdsEventType("hidden");

    public static final AdsEventType AD_EARNED_REWARD = new AdsEventType("earned_reward");

    @NonNull
    private final String name;

    /**
     * The public constructor allows types outside the predefined set. formatFromName never returns
     * such instances, so getEventFormat yields null for them.
     */
    public AdsEventType(@NonNull String name) {
        this.name = name;
    }

    @Nullable
    public static AdsEventType formatFromName(@Nullable String name) {
        // Checks run in declaration order and stop at the first case-insensitive match, so "CLICK"
        // returns AD_CLICK. Null or empty input returns null silently, while an unrecognised name
        // is logged as an error and yields null.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (name.equalsIgnoreCase(CRASH.getName())) {
            return CRASH;
        } else if (name.equalsIgnoreCase(AD_REQUEST.getName())) {
            return AD_REQUEST;
        } else if (name.equalsIgnoreCase(AD_RESPONSE.getName())) {
            return AD_RESPONSE;
        } else if (name.equalsIgnoreCase(AD_DISPLAY.getName())) {
            return AD_DISPLAY;
        } else if (name.equalsIgnoreCase(AD_DISPLAY_FAILURE.getName())) {
            return AD_DISPLAY_FAILURE;
        } else if (name.equalsIgnoreCase(AD_IMPRESSION.getName())) {
            return AD_IMPRESSION;
        } else if (name.equalsIgnoreCase(AD_CLICK.getName())) {
            return AD_CLICK;
        } else if (name.equalsIgnoreCase(AD_EXPIRED.getName())) {
            return AD_EXPIRED;
        } else if (name.equalsIgnoreCase(AD_HIDDEN.getName())) {
            return AD_HIDDEN;
        } else if (name.equalsIgnoreCase(AD_EARNED_REWARD.getName())) {
            return AD_EARNED_REWARD;
        } else {
            AdsLog.e("Unknown ads event: %s", name);
            return null;
        }
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "AdsEventType{name='%s'}", name);
    }

    @Override
    public boolean equals(Object o) {
        // There is no identity shortcut, and the exact class must match, so a subclass instance
        // never equals a base instance even with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        AdsEventType that = (AdsEventType) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
