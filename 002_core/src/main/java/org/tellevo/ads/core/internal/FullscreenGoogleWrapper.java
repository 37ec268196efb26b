/*
 * Loads and shows Google-channel fullscreen ads, with AdsCacheManager, keyed by ad unit id, as the
 * store shared by load, isReady and show. load reuses an unexpired cached ad, drops an expired
 * one, and otherwise builds a format-specific loader whose success puts the ad in the cache. show
 * looks the ad up again and drops it if it has expired, dispatching a display failure, before
 * attaching the listener and showing it. Request, response, expiry and display-failure outcomes
 * are reported through the base class.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.loader.AdManagerInterstitialLoader;
import org.tellevo.ads.core.loader.AdManagerRequestLoader;
import org.tellevo.ads.core.loader.AppOpenAdLoader;
import org.tellevo.ads.core.loader.RewardedInterstitialLoader;
import org.tellevo.ads.core.loader.RewardedLoader;

public final class FullscreenGoogleWrapper extends BaseFullScreenAd {
    private static final String TAG = "FullscreenGoogleWrapper";

    private final AdsChannel channel = AdsChannel.GOOGLE;

    public FullscreenGoogleWrapper(
            @NonNull Context context,
            @NonNull AdsFormat format,
            @NonNull String adUnitId
    ) {
        super(context, format, adUnitId);
    }

    /**
     * Picks the loader class by format; any other format gives null, which load turns into an
     * internal error.
     */
    private AdManagerRequestLoader createLoader() {
        AdsFormat format = this.getFormat();
        if (format == AdsFormat.APP_OPEN) {
            return new AppOpenAdLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        } else if (format == AdsFormat.INTERSTITIAL) {
            return new AdManagerInterstitialLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        } else if (format == AdsFormat.REWARDED) {
            return new RewardedLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        } else if (format == AdsFormat.REWARDED_INTERSTITIAL) {
            return new RewardedInterstitialLoader(getContext(), getChannel(), getFormat(), getAdUnitId());
        } else {
            return null;
        }
    }

    /**
     * Posting to the main thread means cache hits and missing-loader failures reach the callback
     * after load returns, not from inside it.
     */
    private void deliverLoaded(AdLoadCallback callback, FullscreenAd fullscreenAd) {
        TaskManager.getInstance().runMainThread(() -> {
            callback.onAdLoaded(fullscreenAd);
        });
    }

    private void deliverFailure(AdLoadCallback callback, AdsError error) {
        TaskManager.getInstance().runMainThread(() -> {
            callback.onAdLoadFailed(error);
        });
    }

    @Override
    public void load(AdLoadCallback callback) {
        // The request is reported before the cache check, so a cache hit still logs a request
        // followed by a LOADED response.
        reportRequest();
        FullscreenAd cachedAd = AdsCacheManager.getInstance().getCache(getAdUnitId());
        if (cachedAd != null) {
            if (!cachedAd.isExpired()) {
                AdsLog.eTag(TAG, "Ad(format==%s, adUnitId=%s, action=onAdCacheLoaded)", getFormat(), getAdUnitId());
                reportResponse(AdsEventResponse.LOADED);
                deliverLoaded(callback, cachedAd);
                return;
            }
            AdsLog.eTag(TAG, "Ad(format==%s, adUnitId=%s, action=onAdExpired)", getFormat(), getAdUnitId());
            // The expired ad is removed and destroyed before a fresh load, so the cache cannot
            // return it again.
            AdsCacheManager.getInstance().removeCache(getAdUnitId());
            cachedAd.destroy();
        }

        AdManagerRequestLoader loader = createLoader();
        if (loader == null) {
            reportResponse(AdsEventResponse.FAILURE);
            deliverFailure(callback, AdsError.createInternalError());
            return;
        }
        // These callbacks call the caller directly rather than through the deliver helpers, so
        // they run on whatever thread the loader uses.
        loader.loadAd(new AdLoadCallback<FullscreenAd>() {
            @Override
            public void onAdLoaded(FullscreenAd fullscreenAd) {
                AdsLog.eTag(TAG, "Ad(format==%s, adUnitId=%s, action=onAdLoaded)", getFormat(), getAdUnitId());
                reportResponse(AdsEventResponse.LOADED);
                // Caching before the callback lets isReady and show find the ad once the handler
                // has recorded this wrapper.
                AdsCacheManager.getInstance().addCache(getAdUnitId(), fullscreenAd);
                callback.onAdLoaded(fullscreenAd);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                AdsLog.iTag(TAG, "Ad(format==%s, adUnitId=%s, action=onAdLoadFailed)", getFormat(), getAdUnitId());
                reportResponse(AdsEventResponse.FAILURE);
                callback.onAdLoadFailed(error);
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    @Override
    public boolean isReady() {
        // Only presence is checked, not expiry; an expired cached ad counts as ready here and is
        // caught in show.
        return AdsCacheManager.getInstance().getCache(getAdUnitId()) != null;
    }

    @Override
    public void show(@NonNull Activity activity) {
        FullscreenAd fullscreenAd = AdsCacheManager.getInstance().getCache(getAdUnitId());
        if (fullscreenAd == null) {
            AdsLog.iTag(TAG, "Ad(format==%s, adUnitId=%s, action=notReady)", getFormat(), getAdUnitId());
            // The not-ready case is reported both to the base class and as a DISPLAY_FAILED event
            // carrying a not-ready error.
            reportDisplayFailure();
            AdActionType action = AdActionType.DISPLAY_FAILED;
            action.setError(AdsError.createAdNotReadyError());
            dispatchEvent(action);
            return;
        }
        if (fullscreenAd.isExpired()) {
            AdsLog.iTag(TAG, "Ad(format==%s, adUnitId=%s, action=expired)", getFormat(), getAdUnitId());
            // Expiry at show time removes and destroys the cached ad, so the next load requests a
            // new one.
            AdsCacheManager.getInstance().removeCache(getAdUnitId());
            fullscreenAd.destroy();
            reportExpired();
            AdActionType action = AdActionType.DISPLAY_FAILED;
            action.setError(AdsError.createAdExpiredError());
            dispatchEvent(action);
            return;
        }
        // The listener must be attached before show so events raised while the ad is displayed
        // reach it.
        fullscreenAd.setListener(getListener());
        AdsLog.iTag(TAG, "Ad(format==%s, adUnitId=%s) start showing...", getFormat(), getAdUnitId());
        fullscreenAd.show(activity);
    }

    @Override
    public void clearListener() {
        // Only the listener is cleared; any cached ad for this ad unit stays in AdsCacheManager.
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) start destroy...", getFormat(), getAdUnitId());
        super.clearListener();
    }
}
