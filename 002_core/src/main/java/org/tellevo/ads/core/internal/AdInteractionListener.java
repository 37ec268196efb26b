package org.tellevo.ads.core.internal;

/**
 * Internal ad interaction listener, extends AdLoadCallback with
 * impression, click, close and completion callbacks.
 */
public interface AdInteractionListener<T> extends AdLoadCallback<T> {
    /**
     * Sent when the ad is counted as shown.
     */
    void onAdImpression();
    void onAdClicked();
    /**
     * Sent when the user dismisses the ad.
     */
    void onAdClosed();
    void onAdCompleted();
}
