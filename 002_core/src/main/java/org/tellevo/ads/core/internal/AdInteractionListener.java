package org.tellevo.ads.core.internal;

/**
 * Internal ad interaction listener, extends AdLoadListener with
 * impression, click, close and completion callbacks.
 */
public interface AdInteractionListener extends AdLoadListener {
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
