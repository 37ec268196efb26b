/*
 * Base class for loading ads of one format on a single ad unit. Subclasses implement load and name
 * their channel, while this class holds the application context, the format, the unit id and an
 * optional event listener. Subclasses call the report methods to record request, response,
 * display, impression, click and expiry events with the event service, which is fetched once at
 * construction. They call dispatchEvent to forward actions to the listener on the main thread.
 * Every report method does nothing when no event service was registered.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventResponse;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;

public abstract class AdWrapper {

    private final Context context;
    private final AdsFormat format;
    private final String adUnitId;
    private AdEventListener listener;
    private final IEventService eventService;

    public AdWrapper(Context context, AdsFormat adsFormat, String adUnitId) {
        // Stores the application context rather than the one given, so the wrapper never keeps an
        // Activity reachable.
        this.context = context.getApplicationContext();
        this.format = adsFormat;
        this.adUnitId = adUnitId;
        // May be null when no event service is registered; every report method checks for that
        // first.
        eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    protected Context getContext() {
        return this.context;
    }

    protected AdsFormat getFormat() {
        return this.format;
    }

    protected String getAdUnitId() {
        return this.adUnitId;
    }

    public void setListener(AdEventListener adEventListener) {
        this.listener = adEventListener;
    }

    protected AdEventListener getListener() {
        return this.listener;
    }

    public abstract void load(AdLoadCallback adLoadCallback);

    public abstract AdsChannel getChannel();

    public void clearListener() {
        this.listener = null;
    }

    /**
     * The listener is read inside the posted task, not at call time, so a listener cleared or
     * replaced before the task runs is honoured: after clearListener the event is dropped.
     */
    protected void dispatchEvent(AdActionType type) {
        TaskManager.getInstance().runMainThread(() -> {
            AdEventListener adEventListener = listener;
            if (adEventListener != null) {
                adEventListener.dispatchEvent(type);
            }
        });
    }

    protected void reportRequest(){

        if(eventService == null){
            return;
        }

        // Every event carries the channel, format and unit id, and getChannel is resolved by the
        // subclass at the moment of the call.
        AdsEvent event = AdsEvent.buildAdChannelRequestEvent(getChannel() , getFormat() , getAdUnitId());
        eventService.addEvent(event);
    }

    protected void reportResponse(AdsEventResponse response) {

        if(eventService == null){
            return;
        }

        AdsEvent event = AdsEvent.buildAdChannelResponseEvent(getChannel(), getFormat(), getAdUnitId() , response);
        eventService.addEvent(event);
    }

    protected void reportExpired() {
        if(eventService == null){
            return;
        }
        AdsEvent event = AdsEvent.buildAdExpiredEvent(getChannel(), getFormat(), getAdUnitId());
        eventService.addEvent(event);
    }

    protected void reportDisplay() {
        if(eventService == null){
            return;
        }

        AdsEvent event = AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId());
        eventService.addEvent(event);
    }

    protected void reportDisplayFailure() {
        if(eventService == null){
            return;
        }

        AdsEvent event = AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId());
        eventService.addEvent(event);
    }

    protected void reportImpression() {
        if(eventService == null){
            return;
        }

        AdsEvent event = AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId());
        eventService.addEvent(event);
    }

    protected void reportClick() {
        if(eventService == null){
            return;
        }

        AdsEvent event = AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId());
        eventService.addEvent(event);
    }
}
