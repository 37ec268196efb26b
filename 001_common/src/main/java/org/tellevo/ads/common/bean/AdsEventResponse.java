/*
 * Wraps the response label that AdsEvent records under the status extra. Shared constants cover
 * loaded, failed and timed-out responses, and the public constructor allows other labels.
 */
package org.tellevo.ads.common.bean;

import androidx.annotation.NonNull;

import java.util.Objects;

public class AdsEventResponse {

    public static final AdsEventResponse LOADED = new AdsEventResponse("onAdLoaded");

    public static final AdsEventResponse FAILURE = new AdsEventResponse("onAdFailedToLoad");

    public static final AdsEventResponse TIMEOUT = new AdsEventResponse("onAdTimeout");

    @NonNull
    private final String label;

    public AdsEventResponse(@NonNull String label) {
        this.label = label;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdsEventResponse)) return false;
        AdsEventResponse that = (AdsEventResponse) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(label);
    }
}
