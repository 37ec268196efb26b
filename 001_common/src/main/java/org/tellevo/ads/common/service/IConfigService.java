/*
 * Contract for the SDK's configuration: it is initialised with a context and app id, loads remote
 * configuration asynchronously, and then answers per-format and per-ad-unit questions about which
 * ad sources to request, site domains, unit info and countdown times. It also holds runtime
 * switches for debugging, logging and muting, plus the SDK's name and version.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.module.spi.IService;

public interface IConfigService extends IService {

    void initialize(@NonNull Context context, @NonNull String appId);

    @Nullable
    Context getContext();

    /**
     * The result arrives later through the callback's onSuccess or onFailure rather than as a
     * return value.
     */
    void requestRemoteConfig(@NonNull String appKey, @NonNull String apiName,
                             @NonNull ConfigCallback callback);

    /**
     * Takes the ad unit id, so the answer can differ between units.
     */
    boolean shouldRequestGoogle(@NonNull String adUnitId);

    boolean shouldRequestAdServer();

    /**
     * Decided per ad format and ad unit id.
     */
    boolean shouldRequestSite(@NonNull AdsFormat adsFormat, @NonNull String adUnitId);

    @NonNull
    String getAppId();

    /**
     * Accepts a null format, unlike the other per-format getters.
     */
    @NonNull
    String getSiteDomain(@Nullable AdsFormat adsFormat);

    @NonNull
    String getAdOrderId();

    @NonNull
    String getAdUnitInfo(@NonNull AdsFormat adsFormat, @NonNull String adUnitId);

    /**
     * Null when the ad unit id maps to no format.
     */
    @Nullable
    AdsFormat getAdsFormat(@NonNull String adUnitId);

    /**
     * Only the debugger setting has a matching getter; logging can be set but not read back
     * through this interface.
     */
    void setDebuggerEnabled(boolean enabled);

    void setLoggingEnabled(boolean enabled);

    boolean isDebuggerEnabled();

    void setAdMuted(boolean muted);

    boolean isAdMuted();

    /**
     * Countdown time is looked up by ad format only, not by ad unit id.
     */
    int getAdCountdownTime(@NonNull AdsFormat adsFormat);

    @NonNull
    String getSdkName();

    @NonNull
    String getSdkVersion();

    /**
     * 配置回调接口
     */
    interface ConfigCallback {
        /**
         * 配置加载成功
         */
        void onSuccess();

        /**
         * 配置加载失败
         *
         * @param error 错误信息
         */
        void onFailure(@NonNull AdsError error);
    }
}
