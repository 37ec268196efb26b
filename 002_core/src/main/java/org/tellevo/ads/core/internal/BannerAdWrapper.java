/*
 * Loads one Google banner of a fixed size for an ad unit. It reports the request and its outcome
 * to the event service, then hands the loaded banner or the error to the caller's callback.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.loader.AdManagerBannerLoader;
import org.tellevo.ads.core.manager.banner.BannerSize;

public class BannerAdWrapper extends AdWrapper {

    private final AdManagerBannerLoader loader;
    private final BannerSize size;
    private final AdsChannel channel = AdsChannel.GOOGLE;


    public BannerAdWrapper(Context context, String adUnitId, BannerSize bannerSize) {
        super(context, AdsFormat.BANNER, adUnitId);
        this.size = bannerSize;
        // The loader receives the context exactly as passed, not the application context kept by
        // the base class.
        this.loader = new AdManagerBannerLoader(context, channel , getFormat(), adUnitId);
    }

    @Override
    public void load(AdLoadCallback loadCallback) {

        reportRequest();

        loader.loadAd(size.getWidth(), size.getHeight(), new AdLoadCallback<GoogleBannerWrapper>() {
            @Override
            public void onAdLoaded(GoogleBannerWrapper bannerAd) {
                AdsLog.iTag("BannerWrapper", "Ad(adUnitId=%s, callback=onAdLoadSuccess)", getAdUnitId());
                
                // Hands the banner the listener object current at load time; later setListener or
                // clearListener calls on this wrapper do not change it.
                bannerAd.setDisplayListener(getListener());
                // The response is reported before the callback runs, so the event is recorded even
                // if the callback throws.
                reportResponse(AdsEventResponse.LOADED);

                loadCallback.onAdLoaded(bannerAd);
            }

            @Override
            public void onAdLoadFailed(AdsError adsError) {
                AdsLog.iTag("BannerWrapper", "Ad(adUnitId=%s, callback=onAdLoadFailure, error=%s)",
                        getAdUnitId(), adsError);

                reportResponse(AdsEventResponse.FAILURE);
                loadCallback.onAdLoadFailed(adsError);
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }
}
