/*
 * Base for per-format ad managers, holding one ad unit's format, status and listener. loadAd()
 * gates a load against SDK start, a load in progress, destruction and an already-ready ad, then
 * hands the actual request to the subclass's requestAd() on the request thread. Subclasses move
 * the status and call the notify methods, which log, send response events for the two load
 * outcomes, and forward to the listener while one is still set.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.listener.AdsListener;
import org.tellevo.ads.core.manager.AdStatus;

public abstract class BaseAdsManager {

    //sdk
    protected final AdsSdk sdk;
    /**
     * Looked up once in the constructor; if no event service is registered at that moment,
     * sendEvent() drops every event for this manager.
     */
    private final IEventService eventService;
    protected final IConfigService configService;

    //data
    protected final AdsFormat format;
    protected final String adUnitId;

    //ads listener
    protected AdsListener listener;

    //status
    protected AdStatus status = AdStatus.IDLE;

    public BaseAdsManager(@NonNull Context context, AdsFormat format, @NonNull String adUnitId) {
        this.sdk = AdsSdk.getInstance(context.getApplicationContext());
        this.eventService = ModuleManager.getInstance().getService(IEventService.class);
        // configService must be assigned before resolveFormat() runs below, because that method
        // reads the field.
        this.configService = ModuleManager.getInstance().getService(IConfigService.class);

        //init data
        this.format = resolveFormat(format, adUnitId);
        this.adUnitId = adUnitId;
    }

    private AdsFormat resolveFormat(AdsFormat format, String adUnitId) {
        if (configService == null) {
            return format;
        }

        // A format the remote config holds for this ad unit overrides the one passed in: a caller
        // passing format A for a unit the config maps to format B gets B. A null lookup or no
        // config service keeps the caller's format.
        AdsFormat adsFormat = configService.getAdsFormat(adUnitId);

        return adsFormat != null ? adsFormat : format;
    }

    public void setListener(@NonNull AdsListener listener) {
        log("Ad(format=%s, adUnitId=%s) setListener: %s", format, adUnitId, listener);
        this.listener = listener;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @MainThread
    public void loadAd() {
        //report ad sdk request event
        AdsEvent requestEvent = AdsEvent.buildAdSdkRequestEvent(format, adUnitId);
        // The request event is sent before any check, so every call is counted, including the ones
        // skipped below.
        sendEvent(requestEvent);

        //verify sdk is initialized
        if (!sdk.isInitialized()) {
            // Only this gate and the ready gate call back; the loading and destroyed gates return
            // silently.
            log("Ad(format=%s, adUnitId=%s) not supported, skipping this load. because sdk is not initialized.", format, adUnitId);
            notifyAdLoadFailed(AdsError.createSdkNotInitializeError());
            return;
        }

        // check loading status
        if (isLoading()) {
            // Status becomes LOADING before the request is posted, so a second call made before
            // the request runs stops here. While a subclass leaves the status at LOADING, every
            // later load is skipped.
            log("Ad(format=%s, adUnitId=%s, status=%s) is loading, skipping this load.", format, adUnitId, status);
            return;
        }

        // check destroyed status
        if (isDestroyed()) {
            log("Ad(format=%s, adUnitId=%s, status=%s) is destroy, skipping this load.", format, adUnitId, status);
            return;
        }

        // check loaded status
        if (isAdReady()) {
            log("Ad(format=%s, adUnitId=%s, status=%s) is already loaded.", format, adUnitId, status);
            // A ready ad is reported as loaded again, which sends another LOADED response event,
            // and no new request is made.
            notifyAdLoaded();
            return;
        }

        //set ad loading status
        setStatus(AdStatus.LOADING);

        //load ad
        TaskManager.getInstance().runRequestThread(this::requestAd);
    }

    /**
     * request ad on the request thread
     */
    protected abstract void requestAd();

    public boolean isAdReady() {
        // Only READY_TO_DISPLAY counts, and only subclasses set that status.
        return status == AdStatus.READY_TO_DISPLAY;
    }

    public void destroy() {
        AdsLog.iTag("AdsManager", "Ad(format=%s, adUnitId=%s) start destroy...", format, getAdUnitId());
        // The listener is cleared before the status change, so notify calls made after destroy
        // still log and send events but reach no listener. Once the SDK is initialized, a later
        // loadAd() is stopped by the destroyed gate.
        listener = null;
        setStatus(AdStatus.DESTROYED);
    }

    protected void notifyAdLoaded() {
        log("Ad(format=%s, adUnitId=%s, action=onAdLoaded, listener=%s)", format, adUnitId, listener);

        //report ad loaded event
        AdsEvent event = AdsEvent.buildAdSdkResponseEvent(format, adUnitId, AdsEventResponse.LOADED);
        // Only the loaded and load-failed notifications send response events; the display-side
        // ones only log and forward.
        sendEvent(event);

        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    protected void notifyAdLoadFailed(AdsError error) {
        log("Ad(format=%s, adUnitId=%s, action=onAdLoadFailed, error=%s, listener=%s)", format, adUnitId, error, listener);

        //report ad failed event
        AdsEvent event = AdsEvent.buildAdSdkResponseEvent(format, adUnitId, AdsEventResponse.FAILURE);
        sendEvent(event);

        if (listener != null) {
            listener.onAdLoadFailed(error);
        }
    }

    protected void notifyAdDisplayed() {
        log("Ad(format=%s, adUnitId=%s, action=onAdDisplayed, listener=%s)", format, adUnitId, listener);
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    protected void notifyAdImpression() {
        log("Ad(format=%s, adUnitId=%s, action=onAdImpression, listener=%s)", format, adUnitId, listener);
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    protected void notifyAdClicked() {
        log("Ad(format=%s, adUnitId=%s, action=onAdClicked, listener=%s)", format, adUnitId, listener);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    protected void notifyAdDisplayFailed(AdsError error) {
        log("Ad(format=%s, adUnitId=%s, action=onAdDisplayFailed, error=%s, listener=%s)", format, adUnitId, error, listener);
        if (listener != null) {
            listener.onAdDisplayFailed(error);
        }
    }

    protected void notifyAdHidden() {
        log("Ad(format=%s, adUnitId=%s, action=onAdHidden, listener=%s)", format, adUnitId, listener);
        if (listener != null) {
            listener.onAdHidden();
        }
    }

    protected void notifyAdUserRewarded() {
        log("Ad(format=%s, adUnitId=%s, action=onAdUserRewarded, listener=%s)", format, adUnitId, listener);
        if (listener != null) {
            listener.onAdUserRewarded();
        }
    }

    protected boolean isLoading() {
        return status == AdStatus.LOADING;
    }

    protected boolean isDestroyed() {
        return status == AdStatus.DESTROYED;
    }

    protected void setStatus(AdStatus status) {
        log("Ad(format=%s, adUnitId=%s): %s change to %s", format, adUnitId, this.status, status);
        this.status = status;
    }

    protected void log(Object... params) {
        AdsLog.iTag("AdsManager", params);
    }

    protected void sendEvent(AdsEvent event) {
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }
}
