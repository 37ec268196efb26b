/*
 * Fetches header-bidding targeting for an in-stream video ad tag without loading any ad itself.
 * loadAd splits the tag's query into the iu ad unit id and the remaining parameters. It sends
 * those parameters as general targeting through requestPrebid and turns the best bid's targeting
 * JSON into a map. Each outcome is reported through LoadCallback.onComplete, with null standing
 * for every skip or failure. destroy clears the callback, so a response that arrives later is
 * dropped.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.utils.JsonUtils;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.internal.AdResponse;
import org.tellevo.ads.core.internal.BidOffer;

public final class AdsMediaLoader extends BaseAdsLoader {
    /**
     * ad tag url; its "iu" query parameter carries the ad unit id
     */
    private final String adTagUrl;
    /**
     * Set by setLoadCallback and cleared by destroy; while it is null, loadAd returns after
     * logging and pending responses are ignored.
     */
    private LoadCallback callback;

    public AdsMediaLoader(@NonNull Context context, @NonNull String adTagUrl) {
        super(context, AdsChannel.GOOGLE, AdsFormat.IN_STREAM);
        this.adTagUrl = adTagUrl;
    }

    public void setLoadCallback(@NonNull LoadCallback loadCallback) {
        callback = loadCallback;
    }

    @Override
    protected String getAdUnitUrl() {
        return adTagUrl;
    }

    public void loadAd() {
        int screenWidth = getAppContext().getResources().getConfiguration().screenWidthDp;
        int screenHeight = getAppContext().getResources().getConfiguration().screenHeightDp;
        logAd(String.format(Locale.ENGLISH, "start request ad width=%d height=%d callback=%s ...",
                screenWidth, screenHeight, callback));
        // Without a callback nothing is requested, so setLoadCallback must come before loadAd.
        if (callback == null) return;
        if (StringUtils.isBlank(adTagUrl)) {
            logAd("skipping this server load");
            callback.onComplete(null);
            return;
        }

        // For a tag whose query has iu and sz, params holds both; iu becomes adUnitId and only sz
        // goes on as targeting.
        Map<String, Object> params = StringUtils.loadUriQuery(adTagUrl);
        if (!params.containsKey("iu")) {
            callback.onComplete(null);
            return;
        }
        // remove takes iu out of the map so it is not forwarded as targeting; the prebid call
        // itself still uses the full tag url from getAdUnitUrl.
        String adUnitId = (String) params.remove("iu");
        if (StringUtils.isBlank(adUnitId)) {
            callback.onComplete(null);
            return;
        }

        logAd("adUnitId=" + adUnitId);
        logAd(params.toString());

        // The IN_STREAM format makes BaseAdsLoader skip its request event for this call.
        requestPrebid(screenWidth, screenHeight, params, new IRequestService.RequestListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleResponse(data);
            }

            @Override
            public void onFailed(String errorMessage) {
                // the loader may have been destroyed while the request was running
                if (callback == null) return;
                callback.onComplete(null);
            }

            private void handleResponse(JSONObject response) {
                if (callback == null) return;
                // The JSON is parsed again from its string form; a parse failure, no best bid, or
                // a bid without targeting JSON each end in onComplete(null).
                AdResponse adResponse = new AdResponse(response.toString());
                if (adResponse.isParseFailed()) {
                    callback.onComplete(null);
                    return;
                }

                BidOffer bestBid = adResponse.getBestBid();
                if (bestBid == null) {
                    callback.onComplete(null);
                    return;
                }

                if (bestBid.getTargetingJson() != null) {
                    Map<String, Object> targetingMap = JsonUtils.toStringObjectMap(bestBid.getTargetingJson().toString());
                    logAd("targetingMap: " + targetingMap);
                    callback.onComplete(targetingMap);
                } else {
                    callback.onComplete(null);
                }
            }
        });
    }

    public void destroy() {
        AdsLog.iTag("AdsLoader", "destroy: %s", callback);
        callback = null;
    }

    public interface LoadCallback {

        @MainThread
        void onComplete(@Nullable Map<String, Object> targetingMap);
    }
}
