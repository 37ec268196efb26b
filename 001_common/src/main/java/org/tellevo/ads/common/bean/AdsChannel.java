/*
 * Fixed set of ad channels, each a name paired with a priority, with a lookup that turns a
 * case-insensitive name back into the shared constant. The constructor is private, so these three
 * constants are the only instances. That lets callers such as AdsEvent.build compare a lookup
 * result with == against a constant.
 */
package org.tellevo.ads.common.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.tellevo.ads.common.log.AdsLog;

public class AdsChannel {

    public static final AdsChannel GOOGLE = new AdsChannel("google",0);

    public static final AdsChannel SITE = new AdsChannel("h5",1);
    public static final AdsChannel RTB = new AdsChannel("rtb", -1);

    @NonNull
    private final String name;
    private final int priority;

    private AdsChannel(@NonNull String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Nullable
    public static AdsChannel formatFromName(@Nullable String name) {
        // Null or empty input returns null without logging. A name that matches no constant is
        // logged as an error and also yields null.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (name.equalsIgnoreCase(GOOGLE.getName())) {
            return GOOGLE;
        } else if (name.equalsIgnoreCase(SITE.getName())) {
            return SITE;
        } else if (name.equalsIgnoreCase(RTB.getName())) {
            return RTB;
        } else {
            AdsLog.e("Unknown ads channel: %s", name);
            return null;
        }
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdsChannel)) return false;
        AdsChannel that = (AdsChannel) o;
        // Equality needs both name and priority to match, so hashCode combines the same two
        // fields.
        return priority == that.priority && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, priority);
    }
}
