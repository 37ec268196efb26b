/*
 * Keeps a persisted queue of analytics events and sends them one at a time through the request
 * service. addEvent fills in app, ad unit and device fields, appends the event, writes the whole
 * queue to the cache service and triggers a send. sendNextEvent posts only the head of the queue.
 * On success it removes the head, saves and moves on; on failure it clears the sending flag after
 * 3000 ms and resends the same head. The sending flag allows at most one request in flight, and
 * the paused flag holds sends until resume. With the config debugger flag on, adding and sending
 * both do nothing.
 */
package org.tellevo.ads.core.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.service.AutoService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsEventType;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.ICacheService;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;

@AutoService(IEventService.class)
public class EventServiceImpl implements IEventService {
    /**
     * Set while a request is in flight. It is cleared only after the sent event is removed or when
     * the delayed retry fires.
     */
    private final AtomicBoolean sending = new AtomicBoolean();
    /**
     * Checked before each send. Pausing does not cancel a request that is already in flight.
     */
    private final AtomicBoolean paused = new AtomicBoolean();
    private ICacheService cacheService;
    private IDeviceInfoService deviceInfoService;
    private IRequestService requestService;
    private IConfigService configService;
    /**
     * getEventQueue creates an empty list if this is still null.
     */
    private List<AdsEvent> eventQueue;

    @Override
    public void initialize(@Nullable ICacheService cacheService,
                           @Nullable IDeviceInfoService deviceInfoService,
                           @Nullable IRequestService requestService,
                           @Nullable IConfigService configService) {
        this.cacheService = cacheService;
        this.deviceInfoService = deviceInfoService;
        this.requestService = requestService;
        this.configService = configService;
        // The queue is loaded as an event task, the same way additions and removals are run.
        TaskManager.getInstance().runEventTask(this::initQueue);
        // Replaces the process-wide default uncaught exception handler with one that is given this
        // service.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
    }

    private void initQueue() {
        sending.set(false);
        loadEventQueue();
    }

    @Override
    public void addEvent(@NonNull AdsEvent adsEvent) {
        // With the debugger on, events are dropped rather than kept for later.
        if (configService != null && configService.isDebuggerEnabled()) {
            return;
        }
        TaskManager.getInstance().runEventTask(() -> {
            fillEventInfo(adsEvent);
            // The event is saved before any send, so it survives a restart if delivery never
            // completes.
            getEventQueue().add(adsEvent);
            AdsLog.iTag("EventService", "added event %d (%s)", getEventQueue().size(), adsEvent);
            saveEventQueue();
            sendEvent();
        });
    }

    public void sendEvent() {
        if (configService != null && configService.isDebuggerEnabled()) {
            return;
        }

        TaskManager.getInstance().runEventTask(this::sendNextEvent);
    }

    public void pause() {
        paused.set(true);
    }

    public void resume() {
        paused.set(false);
        // Events queued while paused go out now.
        sendEvent();
    }

    public void destroy() {
        AdsLog.iTag("EventService", "release");
    }

    private void loadEventQueue() {
        try {
            if (cacheService != null) {
                // Unchecked cast: the cache holds the list that saveEventQueue writes under the
                // same two names.
                eventQueue = (List<AdsEvent>) cacheService.readObject("WgtAdsEventQueue", "AdsEventQueue", List.class);
            }
        } catch (Exception e) {
            AdsLog.iTag("EventService", "failed to read %s file (%s)", "AdsEventQueue", e.getMessage());
            eventQueue = null;
        }
        if (eventQueue != null) {
            AdsLog.iTag("EventService", "read %d events", eventQueue.size());
        } else {
            // If the cache is missing or cannot be read, the queue starts empty.
            eventQueue = new ArrayList<>();
        }
        if (!eventQueue.isEmpty()) {
            sendEvent();
        }
    }

    private List<AdsEvent> getEventQueue() {
        if (eventQueue == null) {
            eventQueue = new ArrayList<>();
        }
        return eventQueue;
    }

    private void saveEventQueue() {
        if (cacheService != null) {
            cacheService.writeObject("WgtAdsEventQueue", "AdsEventQueue", getEventQueue());
        }
        AdsLog.iTag("EventService", "write %d events", getEventQueue().size());
    }

    private void sendNextEvent() {
        if (requestService == null) {
            return;
        }
        if (getEventQueue().isEmpty()) {
            return;
        }
        if (paused.get()) {
            AdsLog.iTag("EventService", "is paused!");
            return;
        }
        // getAndSet claims the flag atomically, so a second trigger while a request is in flight
        // returns without sending.
        if (sending.getAndSet(true)) {
            AdsLog.iTag("EventService", "is already sending!");
            return;
        }
        // The head is read but not removed, so a failed send leaves it first in line.
        AdsEvent adsEvent = getEventQueue().get(0);
        requestService.event("beesads/trace/app/h5", adsEvent.build(),
                new IRequestService.RequestListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        handleSuccessResponse(result);
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        AdsLog.iTag("EventService", "event send failed: %s", errorMessage);
                        Runnable task = () -> {
                            sending.set(false);
                            sendEvent();
                        };
                        // sending stays true during the 3000 ms wait, so other triggers are
                        // ignored until the retry runs.
                        TaskManager.getInstance().runEventScheduleTask(task, 3000);
                    }

                    private void handleSuccessResponse(JSONObject data) {
                        AdsLog.iTag("EventService", "event send success!");
                        Runnable task = () -> {
                            // The removal is posted as an event task, like every other change to
                            // the queue.
                            removeSentEvent();
                        };
                        TaskManager.getInstance().runEventTask(task);
                    }
                });
    }

    private void fillEventInfo(AdsEvent event) {
        if (configService != null) {
            event.setAppId(configService.getAppId());
            event.setSdkVersion(configService.getSdkVersion());
            AdsFormat adFormat = event.getAdFormat();
            // Crash events and events without a format get no price or currency.
            if (adFormat != null && event.getEventFormat() != AdsEventType.CRASH) {
                String adUnitText = configService.getAdUnitInfo(adFormat, event.getAdUnitId());
                try {
                    // Malformed ad unit JSON is ignored, and price and currency stay unset.
                    AdUnit adUnit = AdUnit.parse(new JSONObject(adUnitText));
                    if (adUnit != null) {
                        event.setAdPrice(adUnit.getPrice());
                        event.setAdCurrency(adUnit.getCurrency());
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        if (deviceInfoService != null) {
            event.setAppVersion(deviceInfoService.getAppVersion());
            event.setDeviceId(deviceInfoService.getDeviceId());
            event.setGoogleAdId(deviceInfoService.getGoogleAdId());
            event.setAppBundle(deviceInfoService.getAppPackageName());
            event.setDeviceBrand(deviceInfoService.getDeviceBrand());
            event.setDeviceManufacturer(deviceInfoService.getDeviceManufacturer());
            event.setDeviceModel(deviceInfoService.getDeviceModel());
            event.setOsName(deviceInfoService.getOsName());
            event.setOsVersion(deviceInfoService.getOsVersion());
        }
    }

    private void removeSentEvent() {
        if (getEventQueue().isEmpty()) {
            return;
        }
        getEventQueue().remove(0);
        saveEventQueue();
        // The flag is cleared only after the head has been removed and the queue saved. The next
        // send is then called directly, because this code already runs as an event task.
        sending.set(false);
        sendNextEvent();
    }
}
