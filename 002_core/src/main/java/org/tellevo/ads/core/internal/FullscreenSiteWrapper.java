/*
 * Loads and shows a web-based fullscreen ad for the SITE channel. load() reads the ad unit's JSON
 * description from the config service, parses it into an AdUnit held in adInfo, and asks
 * SiteAdsManager to load it. The SiteAdCallback outcome becomes a response report plus a
 * main-thread AdLoadCallback call carrying a NoOpFullscreenAd or an error. show() checks readiness
 * through SiteAdsManager, then starts AdsActivity with a bundle of format, ad unit id and, for H5
 * formats with no ready ad, a built URL. clearListener() empties adInfo and loaded and sets
 * destroyed, after which late load callbacks are dropped.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.manager.AdsActivity;

public final class FullscreenSiteWrapper extends BaseFullScreenAd {

    private final IConfigService configService;

    /**
     * Becomes true only when a load succeeds, and is cleared when the ad is shown or the listener
     * is cleared; show() uses it to tell an expired ad (loaded but no longer ready) from one that
     * never loaded.
     */
    private final AtomicBoolean loaded = new AtomicBoolean();
    /**
     * Set once by clearListener() and never reset here, so every load callback arriving after that
     * returns early without reports or callbacks.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();

    /**
     * Parsed unit for the current load; null means the unit is unsupported, failed to parse or was
     * cleared, and isReady() then returns false.
     */
    private final AtomicReference<AdUnit> adInfo = new AtomicReference<>();

    private final AdsChannel channel = AdsChannel.SITE;

    public FullscreenSiteWrapper(Context context, AdsFormat format, String adUnitId) {
        super(context, format, adUnitId);
        configService = ModuleManager.getInstance().getService(IConfigService.class);
    }

    /**
     * Posting through TaskManager makes the callback run on the main thread whatever thread
     * SiteAdsManager reports on.
     */
    private void notifyLoaded(AdLoadCallback callback, NoOpFullscreenAd ad) {
        TaskManager.getInstance().runMainThread(() -> callback.onAdLoaded(ad));
    }

    private void notifyLoadFailed(AdLoadCallback callback, AdsError cause) {
        TaskManager.getInstance().runMainThread(() -> callback.onAdLoadFailed(cause));
    }

    @Override
    public void load(AdLoadCallback callback) {
        // Without a config service nothing is reported and the callback is never called, so the
        // caller gets no result at all.
        if (configService == null) {
            return;
        }
        reportRequest();

        // Cleared first so the compareAndSet below can install the newly parsed unit; if the data
        // is not valid JSON the JSONException leaves adInfo null and the load ends as not filled.
        adInfo.set(null);

        try {
            String data = configService.getAdUnitInfo(getFormat(), getAdUnitId());
            adInfo.compareAndSet(null, AdUnit.parse(new JSONObject(data)));
        } catch (JSONException e) {
            // do nothing
        }

        final AdUnit adUnit = adInfo.get();

        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, site=%s)", getFormat(), getAdUnitId(),
                adUnit == null ? "notSupport" : "support");

        if (adUnit == null) {
            reportResponse(AdsEventResponse.FAILURE);
            notifyLoadFailed(callback, AdsError.createAdNotFillError());
            return;
        }

        // Drops any earlier success so the ad counts as loaded only after this request succeeds.
        loaded.compareAndSet(true, false);

        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s) start loading..;", getFormat(), getAdUnitId());
        // The site domain is chosen by the unit's own format, which may differ from the wrapper's
        // format.
        SiteAdsManager.getInstance().load(getContext(),
                configService.getSiteDomain(adUnit.getFormat()),
                configService.getAdOrderId(),
                configService.isDebuggerEnabled(), adUnit, new SiteAdCallback(getAdUnitId()) {
            @Override
            public void onSuccess() {
                if (destroyed.get()) {
                    AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoaded, destroy=true)",
                            getFormat(), getAdUnitId());
                    return;
                }
                // Read again rather than using the outer adUnit because clearListener() or a newer
                // load() may have changed adInfo while loading; a null here is reported as a
                // no-fill failure.
                AdUnit adUnit = adInfo.get();
                if (adUnit != null) {
                    AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoaded)",
                            getFormat(), getAdUnitId());
                    loaded.compareAndSet(false, true);
                    reportResponse(AdsEventResponse.LOADED);
                    // The delivered ad takes the unit's format when it has one, else the wrapper's
                    // format.
                    notifyLoaded(callback, new NoOpFullscreenAd(getChannel(),
                            adUnit.getFormat() != null ? adUnit.getFormat() : getFormat(),
                            adUnit.getAdUnitId()));
                } else {
                    AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed)",
                            getFormat(), getAdUnitId());
                    reportResponse(AdsEventResponse.FAILURE);
                    notifyLoadFailed(callback, AdsError.createAdNotFillError());
                }
            }

            @Override
            public void onFailure() {
                if (destroyed.get()) {
                    AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, destroy=true)",
                            getFormat(), getAdUnitId());
                    return;
                }
                AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed)",
                        getFormat(), getAdUnitId());
                reportResponse(AdsEventResponse.FAILURE);
                notifyLoadFailed(callback, AdsError.createAdNotFillError());
            }

            @Override
            public void onTimeout() {
                if (destroyed.get()) {
                    AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, destroy=true)",
                            getFormat(), getAdUnitId());
                    return;
                }
                AdsLog.eTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, action=timeout)",
                        getFormat(), getAdUnitId());
                // A timeout is reported as TIMEOUT with a timeout error, not as a no-fill failure.
                reportResponse(AdsEventResponse.TIMEOUT);
                notifyLoadFailed(callback, AdsError.createAdLoadTimeoutError());
            }
        });
    }

    @Override
    public AdsChannel getChannel() {
        return channel;
    }

    @Override
    public void show(Activity activity) {
        final boolean ready = isReady();
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, isReady=%s, action=show)",
                getFormat(), getAdUnitId(), ready);
        // Not ready with loaded still true means the ad loaded but SiteAdsManager no longer holds
        // it ready, so it is reported as expired; otherwise it is reported as not ready. Both
        // reach listeners as DISPLAY_FAILED with the matching error.
        if (!ready) {
            AdActionType adActionType = AdActionType.DISPLAY_FAILED;
            if (loaded.get()) {
                reportExpired();
                adActionType.setError(AdsError.createAdExpiredError());
            } else {
                reportDisplayFailure();
                adActionType.setError(AdsError.createAdNotReadyError());
            }
            dispatchEvent(adActionType);
        } else {
            // Cleared before launching, so a second show() of the same load fails as not ready
            // rather than expired.
            loaded.set(false);
            Intent intent = new Intent(activity, AdsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ads_wgt_ad_format", getFormat().getType());
            bundle.putString("ads_wgt_ad_id", getAdUnitId());
            AdUnit adUnit = adInfo.get();
            // A URL is added only when SiteAdsManager has no ready ad and the unit is rewarded or
            // interstitial H5; in every other case the activity starts with just format and ad
            // unit id.
            if (!SiteAdsManager.getInstance().hasReadyAd() && adUnit != null) {
                if (adUnit.getFormat() == AdsFormat.REWARDED_H5 ||
                        adUnit.getFormat() == AdsFormat.INTERSTITIAL_H5) {
                    if (configService == null) {
                        reportDisplayFailure();
                        AdActionType adActionType = AdActionType.DISPLAY_FAILED;
                        adActionType.setError(AdsError.createAdNotReadyError());
                        dispatchEvent(adActionType);
                        return;
                    }
                    String url = SiteAdsManager.getInstance()
                            .buildUrl(configService.getSiteDomain(adUnit.getFormat()),
                                    configService.getAdOrderId(),
                                    configService.isDebuggerEnabled(), adUnit);
                    // A built URL that is not a web URL fails the display and the activity is
                    // never started.
                    if (!StringUtils.isWebUrl(url)) {
                        reportDisplayFailure();
                        AdActionType adActionType = AdActionType.DISPLAY_FAILED;
                        adActionType.setError(AdsError.createAdNotReadyError());
                        dispatchEvent(adActionType);
                        return;
                    }
                    bundle.putString("ads_wgt_ad_url", url);
                }
            }
            intent.putExtra("ads_wgt_info", bundle);
            activity.startActivity(intent);
            // Passing 0 for both animations launches the ad activity with no transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Readiness depends only on a parsed unit existing and SiteAdsManager.isAdReady(); loaded is
     * read here just for the log.
     */
    @Override
    public boolean isReady() {
        final AdUnit adUnit = adInfo.get();
        if (adUnit == null) {
            return false;
        }
        final boolean isLoaded = loaded.get();
        final boolean isReady = SiteAdsManager.getInstance().isAdReady(adUnit);
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s, isLoaded=%s, isReady=%s)",
                getFormat(), getAdUnitId(), isLoaded, isReady);
        return isReady;
    }

    @Override
    public void clearListener() {
        AdsLog.iTag("FullscreenSiteWrapper", "Ad(format=%s, adUnitId=%s) start destroy...",
                getFormat(), getAdUnitId());
        super.clearListener();
        adInfo.set(null);
        loaded.set(false);
        destroyed.compareAndSet(false, true);
    }
}
