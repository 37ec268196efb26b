/*
 * Implements every AdsListener callback with an empty body, so a caller can subclass it and
 * override only the ad events it needs while the rest are ignored.
 */
package org.tellevo.ads.core.listener;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

public class AdsAdapterListener implements AdsListener {

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdLoadFailed(@NonNull AdsError error) {

    }

    @Override
    public void onAdDisplayed() {

    }

    @Override
    public void onAdDisplayFailed(@NonNull AdsError error) {

    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdHidden() {

    }

    @Override
    public void onAdUserRewarded() {

    }
}
