/*
 * Immutable holder of one ad tag URL, passed to every MediaAdPlayer method and callback to
 * identify the ad; getUrl returns the constructor's value.
 */
package org.tellevo.ads.core.ad.media;

import androidx.annotation.NonNull;

/**
 * Data class for a media ad.
 */
public class MediaAdInfo {

    /**
     * Ad tag url
     */
    private final String adTagUrl;

    public MediaAdInfo(@NonNull String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    @NonNull
    public String getUrl() {
        return adTagUrl;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("MediaAdInfo(adTagUrl='%s')", adTagUrl);
    }
}
