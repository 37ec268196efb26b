/*
 * Loads Google native ads through a NativeAdLoader and connects the loader's callbacks to the
 * wrapper's reporting and the caller's AdLoadCallback. Each load reports a request, then reports
 * LOADED or FAILURE depending on the loader's result. A loaded GoogleNativeAd gets the wrapper's
 * listener before it is handed to the caller. Render failures therefore reach the same listener as
 * impressions and clicks.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.loader.NativeAdLoader;

public class NativeWrapper extends AdWrapper {
    /**
     * Fixed to GOOGLE. Field initializers run right after super() returns, so this is already set
     * when the constructor body builds the loader with getChannel().
     */
    private final AdsChannel channel = AdsChannel.GOOGLE;
    private final NativeAdLoader loader;

    public NativeWrapper(Context context, String adUnitId) {
        super(context, AdsFormat.NATIVE, adUnitId);
        loader = new NativeAdLoader(context, getChannel(), getFormat(), adUnitId);
    }

    @Override
    public void load(AdLoadCallback callback) {
        reportRequest();
        loader.requestAd(new AdInteractionListener<GoogleNativeAd>() {
            // Belongs to this load's listener instance, so each load call starts with a fresh
            // flag. Repeated impression callbacks for one loaded ad are reported only once.
            private boolean impressionReported = false;

            @Override
            public void onAdLoaded(GoogleNativeAd nativeAd) {
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, callback=onAdLoadSuccess)", getAdUnitId());
                reportResponse(AdsEventResponse.LOADED);
                nativeAd.setListener(getListener());
                callback.onAdLoaded(nativeAd);
            }

            @Override
            public void onAdLoadFailed(@NonNull AdsError adsError) {
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, callback=onAdLoadFailure, error=%s)", getAdUnitId(), adsError.getErrorMessage());
                reportResponse(AdsEventResponse.FAILURE);
                callback.onAdLoadFailed(adsError);
            }

            @Override
            public void onAdImpression() {
                if (impressionReported) {
                    return;
                }
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, callback=onAdImpression)", getAdUnitId());
                impressionReported = true;
                // The first impression reports both a display and an impression, since no separate
                // display callback is handled here.
                reportDisplay();
                reportImpression();
                dispatchEvent(AdActionType.IMPRESSION);
            }

            @Override
            public void onAdClicked() {
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, callback=onAdClicked)", getAdUnitId());
                reportClick();
                dispatchEvent(AdActionType.CLICK);
            }

            // The closed and completed callbacks only log; nothing is reported or dispatched for
            // them.
            @Override
            public void onAdClosed() {
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, callback=onAdOpened)", getAdUnitId());
            }

            @Override
            public void onAdCompleted() {
                AdsLog.iTag("NativeWrapper",
                        "Ad(adUnitId=%s, callback=onAdClosed)", getAdUnitId());
            }
        });
    }

    /**
     * 获取广告渠道
     *
     * @return 广告渠道
     */
    @NonNull
    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    @Override
    public void clearListener() {
        AdsLog.iTag("NativeWrapper",
                "Ad(adUnitId=%s) start destroy...",
                getAdUnitId());
        // Logs the teardown with the ad unit id, then leaves clearing the listener to the base
        // wrapper.
        super.clearListener();
    }
}
