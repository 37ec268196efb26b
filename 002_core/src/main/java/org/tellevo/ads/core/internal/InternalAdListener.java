/*
 * Callback contract for an internal ad: a successful load hands back the ad typed as a BaseAd
 * subclass, and the other events carry an error or nothing.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

public interface InternalAdListener<T extends BaseAd> {
    void onAdLoaded(T ad);

    void onAdLoadFailed(AdsError error);

    void onAdDisplayFailed(AdsError error);

    void onAdDisplayed();

    void onAdImpression();

    void onAdClicked();

    void onAdUserRewarded();

    void onAdHidden();
}
