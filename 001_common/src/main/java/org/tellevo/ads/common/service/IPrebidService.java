package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.spi.IService;

/**
 * Sends the bid request for an ad unit and hands the server's answer to the listener.
 */
public interface IPrebidService extends IService {

    void initialize(@NonNull Context context);

    /**
     * extraParams may be null; the answer or the failure is delivered to the listener.
     */
    void prebid(@NonNull String adUnitId, @NonNull AdsFormat format, int width, int height,
                @Nullable Map<String, Object> extraParams,
                @NonNull IRequestService.RequestListener<JSONObject> listener);
}
