/*
 * Runs a header-bidding request for an ad unit. It checks the ad unit id, builds the request body
 * from format, size and extra params on a worker thread, and posts it through the request service
 * to the "/app/rtb" path; the result goes to the caller's listener. initialize must run first to
 * look up the request service.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.service.AutoService;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

@AutoService(IPrebidService.class)
public class PrebidServiceImpl implements IPrebidService {
    private IRequestService requestService;

    private RequestParamsBuilder buildRequest(String adUnitId, int format, int width, int height, Map<String, Object> extraParams) {
        BidAd adData = new BidAd(format, adUnitId, width, height);
        // Extra params go into the ad's ext map.
        adData.getExt().putMap(extraParams);

        return new RequestParamsBuilder(adData);
    }

    @Override
    public void initialize(@NonNull Context context) {
        requestService = ModuleManager.getInstance().getService(IRequestService.class);
    }

    @Override
    public void prebid(@NonNull String adUnitId, @NonNull AdsFormat format, int width, int height, @Nullable Map<String, Object> extraParams, @NonNull IRequestService.RequestListener<JSONObject> requestListener) {
        // An empty id fails at once; in-stream formats report an ad tag URL error instead of an ad
        // unit id error.
        if(TextUtils.isEmpty(adUnitId)) {
            if(format == AdsFormat.IN_STREAM) {
                requestListener.onFailed(AdsError.createAdTagUrlError().getErrorMessage());
            }else {
                requestListener.onFailed(AdsError.createAdUnitIdError().getErrorMessage());
            }
            return;
        }

        // With no request service the call returns without notifying the listener.
        if(requestService == null) {
            return;
        }

        TaskManager.getInstance().runWorkThread(() -> {
            RequestParamsBuilder requestParamsBuilder = buildRequest(adUnitId, format.getType(), width, height, extraParams);
            requestService.request("/app/rtb", requestParamsBuilder.buildRequestParams(), requestListener);
        });
    }
}
