/*
 * Wraps a loaded Google AdManagerInterstitialAd as a FullscreenAd. show() installs a
 * FullScreenContentCallback that logs each Google callback, sends the matching AdsEvent and
 * dispatches the matching AdActionType to listeners. On a show failure or a dismissal it removes
 * the cache entry for the ad's unit id and destroys the wrapper, and destroy() detaches the
 * callback from the interstitial.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

public final class GoogleInterstitialWrapper extends FullscreenAd {

    private final AdManagerInterstitialAd interstitialAd;

    public GoogleInterstitialWrapper(AdsChannel channel, AdsFormat format, String adUnitId,
                                     AdManagerInterstitialAd interstitialAd) {
        super(channel, format, adUnitId);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show(Activity activity) {
        // A new callback is installed on every show() and must be in place before show() so this
        // showing's events reach it.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdsLog.iTag("GoogleInterstitialAd", "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)",
                        getAdUnitId());
                sendEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                // DISPLAYED follows the showed callback; IMPRESSION is dispatched separately when
                // Google reports the impression.
                dispatchEvent(AdActionType.DISPLAYED);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdsLog.iTag("GoogleInterstitialAd", "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                // The cache entry is keyed by the Google ad's own unit id, not the wrapper's
                // getAdUnitId().
                AdsCacheManager.getInstance().removeCache(interstitialAd.getAdUnitId());
                sendEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
                AdActionType adActionType = AdActionType.DISPLAY_FAILED;
                // The Google error message is carried into the SDK's own error type for listeners.
                adActionType.setError(AdsError.createGoogleAdError(adError.getMessage()));
                dispatchEvent(adActionType);
                // Destroyed after the event is dispatched, so listeners see the failure before the
                // callback is detached.
                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag("GoogleInterstitialAd", "FullScreenContentCallback.onAdImpression(adUnitId=%s)",
                        getAdUnitId());
                sendEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.IMPRESSION);
            }

            @Override
            public void onAdClicked() {
                AdsLog.iTag("GoogleInterstitialAd", "FullScreenContentCallback.onAdClicked(adUnitId=%s)",
                        getAdUnitId());
                sendEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag("GoogleInterstitialAd", "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)",
                        getAdUnitId());
                AdsCacheManager.getInstance().removeCache(interstitialAd.getAdUnitId());
                sendEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.HIDDEN);
                // Dismissal ends this ad's life: listeners get HIDDEN first, then the wrapper is
                // destroyed.
                destroy();
            }
        });

        interstitialAd.show(activity);
    }

    @Override
    public AdManagerInterstitialAd getAd() {
        return interstitialAd;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Detaching the callback stops the interstitial from reporting to, or holding, this
        // wrapper after destroy.
        interstitialAd.setFullScreenContentCallback(null);
    }
}
