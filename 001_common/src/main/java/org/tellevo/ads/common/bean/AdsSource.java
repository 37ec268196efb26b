/*
 * Names where an ad event originates, either the SDK itself or a channel, as two shared constants
 * with a case-insensitive lookup from name. AdsEvent picks one in each factory and records its
 * name under the source extra.
 */
package org.tellevo.ads.common.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.tellevo.ads.common.log.AdsLog;

public class AdsSource {

    public static final AdsSource SDK = new AdsSource("sdk");

    public static final AdsSource CHANNEL = new AdsSource("channel");

    @NonNull
    private final String name;

    /**
     * The private constructor keeps SDK and CHANNEL as the only instances.
     */
    private AdsSource(@NonNull String name) {
        this.name = name;
    }

    @Nullable
    public static AdsSource formatFromName(@Nullable String name) {
        // Empty names return null without a log; unrecognised names are logged as errors and
        // return null.
        if (TextUtils.isEmpty(name)) {
            return null;
        } else if (name.equalsIgnoreCase(SDK.getName())) {
            return SDK;
        } else if (name.equalsIgnoreCase(CHANNEL.getName())) {
            return CHANNEL;
        } else {
            AdsLog.e("Unknown ads source: %s", name);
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
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdsSource)) return false;
        AdsSource adsSource = (AdsSource) o;
        return Objects.equals(name, adsSource.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
