/*
 * Adds the prebid step for loaders keyed by an Ad Manager ad unit id. requestAd builds one empty
 * AdManagerAdRequest and asks requestPrebid for a bid at the given size. On each outcome it passes
 * that request to the RequestCallback. When there is a best bid, the bid's targeting is first put
 * into the request's custom targeting and the bid's JSON is passed alongside. Every outcome also
 * passes an RTB response event to trackEvent, except a failure while requestAdServer is false.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.core.internal.AdResponse;
import org.tellevo.ads.core.internal.BidOffer;

public abstract class PrebidRequestLoader extends BaseAdsLoader {
    private final String adUnitId;

    public PrebidRequestLoader(Context context,
                               AdsChannel adsChannel,
                               AdsFormat adsFormat,
                               String adUnitId) {
        super(context, adsChannel, adsFormat);
        this.adUnitId = adUnitId;
    }

    @Override
    protected final String getAdUnitUrl() {
        return getAdUnitId();
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    protected void requestAd(int width, int height, RequestCallback callback) {
        // Built before the prebid call, so the same request object reaches the callback on every
        // path.
        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        requestPrebid(width, height, null, new IRequestService.RequestListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                handleResponse(data);
            }

            @Override
            public void onFailed(String errorMessage) {
                // A skip caused by the config adds no response event, but a skip caused by a
                // missing prebid service, while the config allows requests, is still tracked as
                // FAILURE.
                if (requestAdServer) {
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB,
                            getAdsFormat(), getAdUnitUrl(), AdsEventResponse.FAILURE));
                }
                // A failed prebid does not stop the ad load; the callback gets the request with no
                // bid targeting and a null JSON.
                callback.onAdRequestReady(request, null);
            }

            private void handleResponse(JSONObject response) {
                AdResponse adResponse = new AdResponse(response.toString());
                if (adResponse.isParseFailed()) {
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB,
                            getAdsFormat(), getAdUnitUrl(), AdsEventResponse.FAILURE));
                    callback.onAdRequestReady(request, null);
                    return;
                }
                BidOffer bestBid = adResponse.getBestBid();
                if (bestBid != null) {
                    // copy the winning bid's targeting into the ad manager request
                    for (Map.Entry<String, String> entry : bestBid.getTargeting().entrySet()) {
                        request.getCustomTargeting().putString(entry.getKey(), entry.getValue());
                    }
                    logAd("target: " + request.getCustomTargeting());
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB,
                            getAdsFormat(), getAdUnitUrl(), AdsEventResponse.LOADED));
                    // The bid JSON is the second argument; AdManagerBannerLoader and
                    // AdManagerRequestLoader ignore it.
                    callback.onAdRequestReady(request, bestBid.getJson());
                } else {
                    trackEvent(AdsEvent.buildAdChannelResponseEvent(AdsChannel.RTB,
                            getAdsFormat(), getAdUnitUrl(), AdsEventResponse.FAILURE));
                    callback.onAdRequestReady(request, null);
                }
            }
        });
    }

    protected interface RequestCallback {

        void onAdRequestReady(AdManagerAdRequest request, @Nullable JSONObject jsonObject);
    }
}
