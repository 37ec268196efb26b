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
     * Sent when the ad opens a landing page or an overlay (Google's onAdOpened); the user leaves
     * the ad here.
     */
    void onAdClosed();
    /**
     * Sent when that overlay is closed (Google's onAdClosed).
     */
    void onAdCompleted();
}
