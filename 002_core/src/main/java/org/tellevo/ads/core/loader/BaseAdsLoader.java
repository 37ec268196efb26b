/*
 * Holds what every ad loader shares: the application context, the ad channel and format, and two
 * flags read once from the config service at construction. requestPrebid is the single gate to the
 * prebid service; it either forwards the request or reports a skip as a failure. logAd and
 * trackEvent give subclasses uniform logging and optional event tracking. Subclasses supply
 * getAdUnitUrl, which logging, events and the prebid call all use as the unit's key.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IPrebidService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

public abstract class BaseAdsLoader {
    private final Context appContext;

    @NonNull
    private final AdsFormat adsFormat;
    @NonNull
    private final AdsChannel adsChannel;
    private final boolean adMuted;
    protected final boolean requestAdServer;
    private final IEventService eventService;

    public BaseAdsLoader(Context appContext, @NonNull AdsChannel adsChannel, @NonNull AdsFormat adsFormat) {
        // Only the application context is kept, so this class holds no reference to the caller's
        // activity or view context.
        this.appContext = appContext.getApplicationContext();
        this.adsChannel = adsChannel;
        this.adsFormat = adsFormat;

        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // A missing config service leaves both flags false, which turns off prebid requests and
        // muting; the values are fixed for the loader's lifetime.
        requestAdServer = configService != null && configService.shouldRequestAdServer();
        adMuted = configService != null && configService.isAdMuted();
        // May be null, in which case trackEvent drops every event.
        eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    @NonNull
    public final AdsFormat getAdsFormat() {
        return adsFormat;
    }

    @NonNull
    public final AdsChannel getAdsChannel() {
        return adsChannel;
    }

    @NonNull
    public final Context getAppContext() {
        return appContext;
    }

    public final boolean isAdMuted() {
        return adMuted;
    }

    protected abstract String getAdUnitUrl();

    protected final void requestPrebid(int adWidth,
                                       int adHeight,
                                       Map generalTargeting,
                                       IRequestService.RequestListener<JSONObject> requestListener) {
        IPrebidService prebidService = ModuleManager.getInstance().getService(IPrebidService.class);
        // A skip happens when the prebid module is absent or the config turned requests off;
        // onFailed is then run through TaskManager.runMainThread rather than called inline.
        if (prebidService == null || !requestAdServer) {
            logAd("skipping request ad server");
            runOnMainThread(() -> requestListener.onFailed("skipping request ad server"));
        } else {
            logAd("start request ad server...");
            if (getAdsFormat() != AdsFormat.IN_STREAM) {
                trackEvent(AdsEvent.buildAdChannelRequestEvent(AdsChannel.RTB,
                        getAdsFormat(), getAdUnitUrl()));
            }
            prebidService.prebid(getAdUnitUrl(), getAdsFormat(),
                    adWidth, adHeight,
                    generalTargeting,
                    requestListener);
        }
    }

    protected void logAd(String logMessage) {
        // Both branches log getAdUnitUrl; only the label differs, url for in-stream tags and
        // adUnitId for other formats.
        if (getAdsFormat() == AdsFormat.IN_STREAM) {
            AdsLog.iTag("AdsLoader", "Ad(format=%s, url=%s) %s", getAdsFormat(), getAdUnitUrl(), logMessage);
        } else {
            AdsLog.iTag("AdsLoader", "Ad(format=%s, adUnitId=%s) %s", getAdsFormat(), getAdUnitUrl(), logMessage);
        }
    }

    protected void runOnMainThread(Runnable runnable) {
        TaskManager.getInstance().runMainThread(runnable);
    }

    protected void trackEvent(AdsEvent event) {
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }
}
