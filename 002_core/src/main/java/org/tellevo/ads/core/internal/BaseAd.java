/*
 * Common state for every ad: unit id, format and channel fixed at construction, plus an
 * elapsed-realtime load stamp taken there, which isExpired hands to AdsUtils. Subclasses supply
 * the ad object through getAd and report events through sendEvent. sendEvent goes to the event
 * service looked up once in the constructor.
 */
package org.tellevo.ads.core.internal;

import android.os.SystemClock;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.core.AdsUtils;

/**
 * Ads base class.
 */
public abstract class BaseAd {

    /**
     * Ad unit id
     */
    private final String adUnitId;

    /**
     * Ad format
     */
    private final AdsFormat format;

    /**
     * Ads channel of ad.
     */
    private final AdsChannel channel;

    /**
     * Ad load time millis.
     * use for ad expiration check.
     */
    private final long loadTimeMillis;

    private final IEventService eventService;

    public BaseAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.channel = channel;
        // Elapsed realtime rather than wall-clock time, so changes to the device clock do not
        // shift expiry.
        loadTimeMillis = SystemClock.elapsedRealtime();
        eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    public final AdsFormat getFormat() {
        return format;
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    public final AdsChannel getChannel() {
        return channel;
    }

    public final boolean isExpired() {
        // Passes the load stamp one minute (60000 ms) earlier: a load at 100000 ms elapsed is
        // checked as 40000.
        return AdsUtils.isAdExpired(getFormat(), loadTimeMillis - 1L * 60 * 1000);
    }

    public abstract Object getAd();

    protected final void sendEvent(AdsEvent event) {
        // Without a registered event service the event is silently dropped.
        if (eventService != null) {
            eventService.addEvent(event);
        }
    }

    @Override
    public String toString() {
        return String.format("Ad(adsFormat=%s, adsChannel=%s, adUnitId=%s, ad=%s}",
                getFormat().getLabel(), getChannel().getName(), getAdUnitId(), getAd());
    }
}
