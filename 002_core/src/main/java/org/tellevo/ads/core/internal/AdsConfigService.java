package org.tellevo.ads.core.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.auto.service.AutoService;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.AdsUtils;

@AutoService(IConfigService.class)
public class AdsConfigService implements IConfigService {
    /**
     * Set only by initialize; requestRemoteConfig refuses to send a request unless it is non-empty
     * and exactly 8 characters long.
     */
    private String appId;
    /**
     * The current configuration, read by every query method; null means none is available, and
     * each reader checks for that.
     */
    private AdsResponse adsConfig;
    private IRequestService requestService;
    private AdsSdkSettings sdkSettings;
    private IDeviceInfoService deviceInfoService;
    /**
     * Starts with a null referent, so getContext returns null and requestRemoteConfig fails with a
     * context error until initialize has run or after the Context is collected.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    @Override
    public void initialize(@NonNull Context context, @NonNull String appId) {
        this.appId = appId;
        contextRef = new WeakReference<>(context);
        requestService = ModuleManager.getInstance().getService(IRequestService.class);
        deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        this.sdkSettings = AdsSdk.getInstance(context).getSettings();
        // Seeds the cache from the last saved response, so queries can be answered from the
        // previous session before the remote request completes.
        this.adsConfig = AdsResponse.parse(SpManager.getInstance(context).getAdsConfiguration());
    }

    @Nullable
    @Override
    public Context getContext() {
        return contextRef.get();
    }

    @Override
    public void requestRemoteConfig(@NonNull final String appKey,
                                    @NonNull final String apiName,
                                    @NonNull final ConfigCallback callback) {
        // The four guards run in this order and each reports through the callback and returns
        // before any request is sent; for example an appId of "1234567" (7 characters) passes the
        // empty check and then fails with the invalid-id error.
        if (TextUtils.isEmpty(appId)) {
            final AdsError error = AdsError.createNoAppIdError(appKey, apiName);
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        if (appId.length() != 8) {
            final AdsError error = AdsError.createAppIdInvalidError();
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        final Context context = contextRef.get();
        if (context == null) {
            final AdsError error = AdsError.createContextError();
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        if (requestService == null) {
            final AdsError error = AdsError.createSdkInitializeFailError();
            AdsLog.e(error.getErrorMessage());
            callback.onFailure(error);
            return;
        }
        //应用初始化接口请求广告配置
        HashMap<String, Object> params = new HashMap<>();
        // The app is identified by its id, its package name and an MD5 hash of its signing
        // certificates.
        params.put("app_id", appId);
        params.put("bundle", context.getPackageName());
        params.put("signature", AdsUtils.getAppSignaturesHash(context, "MD5"));
        requestService.request("/app/init", params, new IRequestService.RequestListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                onConfigResponse(result);
            }

            @Override
            public void onFailed(String error) {
                AdsLog.iTag("ConfigService", "Request Remote Configuration onFailed: %s", error);
                // A failed request is reported as success whenever an earlier configuration is
                // cached, so the app keeps running on the stale config; it fails only when nothing
                // was ever loaded.
                if (adsConfig == null) {
                    callback.onFailure(AdsError.createSdkInitializeFailError(error));
                } else {
                    callback.onSuccess();
                }
            }

            void onConfigResponse(JSONObject object) {
                AdsLog.iTag("ConfigService", "Request Remote Configuration onSuccess: %s", object);
                AdsResponse adsResponse = AdsResponse.parse(object.toString());
                AdsLog.iTag("ConfigService", "Ads Configuration: %s", adsResponse);
                // Only a parsed reply with non-empty JSON replaces the cache and is persisted;
                // otherwise the earlier configuration stays in force.
                if (adsResponse != null && !TextUtils.isEmpty(adsResponse.getJson())) {
                    SpManager.getInstance(context).saveAdsConfiguration(adsResponse.getJson());
                    adsConfig = adsResponse;
                }
                // The outcome depends on whether any configuration exists now, not on whether this
                // reply was usable.
                if (adsConfig == null) {
                    callback.onFailure(AdsError.createSdkInitializeFailError());
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public boolean shouldRequestGoogle(@NonNull String adUnitId) {
        // Without a configuration or its status section no source is enabled.
        if (adsConfig == null || adsConfig.getAdsStatus() == null) {
            return false;
        }
        //判断当前广告是否是H5单元的全凭借ID即可
        if (adsConfig.getAdsModel() != null) {
            if (adsConfig.getAdsModel().getAdsById().containsKey(adUnitId)) {
                final AdUnit adUnit = adsConfig.getAdsModel().getAdsById().get(adUnitId);
                if (adUnit != null) {
                    // H5 interstitial and rewarded units are never sent to Google; unknown ids and
                    // every other format follow the GAM status flag.
                    if (adUnit.getFormat() == AdsFormat.INTERSTITIAL_H5 || adUnit.getFormat() == AdsFormat.REWARDED_H5) {
                        return false;
                    }
                }
            }
        }
        return adsConfig.getAdsStatus().getGamStatus();
    }

    @Override
    public boolean shouldRequestAdServer() {
        if (deviceInfoService != null) {
            if (deviceInfoService.deviceIsEmulator()) {
                //如果使用的设备是模拟器，也是关闭二方投放
                return false;
            }
        }
        // This runs only after the emulator check, so an emulator gets false even when the
        // configuration enables the ad server.
        if (adsConfig == null || adsConfig.getAdsStatus() == null) {
            return false;
        }
        return adsConfig.getAdsStatus().getAdServerStatus();
    }

    @Override
    public boolean shouldRequestSite(@NonNull AdsFormat format, @NonNull String adUnitId) {
        if (adsConfig == null || adsConfig.getAdsStatus() == null) {
            AdsLog.eTag("ConfigService", "ads config status is null!");
            return false;
        }
        // Only the five full-screen formats can use the site; any other format gets false whatever
        // the configuration says.
        if (format != AdsFormat.INTERSTITIAL && format != AdsFormat.REWARDED && format != AdsFormat.REWARDED_INTERSTITIAL && format != AdsFormat.REWARDED_H5 && format != AdsFormat.INTERSTITIAL_H5) {
            return false;
        }
        if (adsConfig.getAdsModel() == null) {
            return false;
        }
        // Both the site switch and a listing of this unit id in the ads model are required.
        return (adsConfig.getAdsStatus().getSiteStatus() && adsConfig.getAdsModel().getAdsById().containsKey(adUnitId));
    }

    @NonNull
    @Override
    public String getAppId() {
        // A blank id is returned as "" so callers always receive a non-null string.
        if (StringUtils.isBlank(appId)) {
            return "";
        }
        return appId;
    }

    @NonNull
    @Override
    public String getSiteDomain(@Nullable AdsFormat format) {
        // H5 formats use only the H5 domain and never fall back to the normal one; a null format
        // takes the normal-domain path.
        if (format == AdsFormat.INTERSTITIAL_H5 || format == AdsFormat.REWARDED_H5) {
            // Without a loaded config this and the later getters give their empty defaults.
            if (adsConfig != null && adsConfig.getAdsConfig() != null && !TextUtils.isEmpty(adsConfig.getAdsConfig().getH5SiteDomain())) {
                return adsConfig.getAdsConfig().getH5SiteDomain();
            }
            return "";
        }
        if (adsConfig != null && adsConfig.getAdsConfig() != null && !TextUtils.isEmpty(adsConfig.getAdsConfig().getSiteDomain())) {
            return adsConfig.getAdsConfig().getSiteDomain();
        }
        return "";
    }

    @NonNull
    @Override
    public String getAdOrderId() {
        if (adsConfig != null && adsConfig.getAdsConfig() != null && !TextUtils.isEmpty(adsConfig.getAdsConfig().getAdOrderId())) {
            return adsConfig.getAdsConfig().getAdOrderId();
        }
        return "";
    }

    @NonNull
    @Override
    public String getAdUnitInfo(@NonNull AdsFormat format, @NonNull String adUnitId) {
        // Uses the same five-format rule as shouldRequestSite; the result is the unit's raw JSON
        // or "".
        if (format != AdsFormat.INTERSTITIAL && format != AdsFormat.REWARDED && format != AdsFormat.REWARDED_INTERSTITIAL && format != AdsFormat.INTERSTITIAL_H5 && format != AdsFormat.REWARDED_H5) {
            return "";
        } else if (adsConfig == null || adsConfig.getAdsModel() == null) {
            return "";
        }
        final AdUnit adUnit = adsConfig.getAdsModel().getAdsById().get(adUnitId);
        if (adUnit == null) {
            return "";
        }
        return adUnit.getJson() == null ? "" : adUnit.getJson();
    }

    @Nullable
    @Override
    public AdsFormat getAdsFormat(@NonNull String adUnitId) {
        if (adsConfig == null || adsConfig.getAdsModel() == null) {
            return null;
        } else if (!adsConfig.getAdsModel().getAdsById().containsKey(adUnitId)) {
            return null;
        }
        final AdUnit adUnit = adsConfig.getAdsModel().getAdsById().get(adUnitId);
        if (adUnit == null) {
            return null;
        }
        return adUnit.getFormat();
    }

    @Override
    public void setDebuggerEnabled(boolean enabled) {
        AdsLog.d("setDebuggerEnabled(enabled=%s)", enabled);
        // sdkSettings is null before initialize, so the choice is not stored then, although the
        // device-info service is still told to change.
        if (this.sdkSettings != null) {
            this.sdkSettings.setDebuggerEnabled(enabled);
        }
        if (this.deviceInfoService != null) {
            this.deviceInfoService.changeDeviceDebugger();
        }
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        AdsLog.i("setLoggingEnabled(enabled=%s)", enabled);
        if (this.sdkSettings != null) {
            this.sdkSettings.setLoggingEnabled(enabled);
        }
        // The log switch is applied even when it cannot be stored, so it takes effect before
        // initialize.
        AdsLog.setDebug(enabled);
    }

    @Override
    public boolean isDebuggerEnabled() {
        return this.sdkSettings != null && this.sdkSettings.isDebuggerEnabled();
    }

    @Override
    public void setAdMuted(boolean muted) {
        AdsLog.d("setAdMuted(muted=%s)", muted);
        if (this.sdkSettings != null) {
            this.sdkSettings.setMuted(muted);
        }
        // The mute state is always passed to the Google Mobile Ads SDK, whether or not it could be
        // stored.
        MobileAds.setAppMuted(muted);
    }

    @Override
    public boolean isAdMuted() {
        return this.sdkSettings != null && this.sdkSettings.isMuted();
    }

    @Override
    public int getAdCountdownTime(@NonNull AdsFormat format) {
        if (adsConfig == null || adsConfig.getAdsConfig() == null) {
            return 0;
        }
        int countdown = 0;
        // Plain and H5 variants share one countdown value; for example REWARDED_H5 reads
        // getRewardedCountdown, and any format not listed here keeps 0.
        if (format == AdsFormat.INTERSTITIAL || format == AdsFormat.INTERSTITIAL_H5) {
            countdown = adsConfig.getAdsConfig().getInterstitialCountdown();
        } else if (format == AdsFormat.REWARDED || format == AdsFormat.REWARDED_H5) {
            countdown = adsConfig.getAdsConfig().getRewardedCountdown();
        } else if (format == AdsFormat.REWARDED_INTERSTITIAL) {
            countdown = adsConfig.getAdsConfig().getRewardedInterstitialCountdown();
        }
        AdsLog.iTag("ConfigService", "ad format: %s, countdown: %d", format.getLabel(), countdown);
        return countdown;
    }

    @NonNull
    @Override
    public String getSdkName() {
        // Both SDK name and version are "" until initialize has fetched the settings.
        return sdkSettings == null ? "" : sdkSettings.getName();
    }

    @NonNull
    @Override
    public String getSdkVersion() {
        return sdkSettings == null ? "" : sdkSettings.getVersion();
    }
}
