/*
 * Maps unit ids to event listeners in a static concurrent map shared by the whole process, so a
 * listener registered under a unit id can be found by any caller using the same id. Every
 * operation ignores blank ids and logs the map size after it acts. A Throwable is caught, turned
 * into a crash event and handed to the event service if one is registered, instead of being
 * rethrown.
 */
package org.tellevo.ads.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.utils.StringUtils;

/**
 * 表示广告回调管理器
 */
public abstract class AdsCallbackManager {

    //运行时缓存无序映射 unitID -> AdEventListener
    private static final Map<String, AdEventListener> callbacks = new ConcurrentHashMap<>();

    /**
     * Returns null for a blank id, for an id with no listener and when the lookup fails, so a null
     * result does not tell these cases apart.
     */
    public static AdEventListener getCallback(String unitID) {
        try {
            if (StringUtils.isBlank(unitID)) {
                return null;
            }
            if (!callbacks.containsKey(unitID)) {
                return null;
            }
            AdEventListener adsCallback = callbacks.get(unitID);
            int size = callbacks.size();
            AdsLog.iTag(
                "AdsCallbackManager",
                "get callback(id=%s, callback=%s, size=%d)",
                unitID,
                adsCallback,
                size
            );
            return adsCallback;
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle get ads callback cache unit id: %s cache has error, map: %s error%s",
                    unitID, callbacks, error.getLocalizedMessage()));
            IEventService eventService = getEventService();
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
        return null;
    }

    /**
     * A null listener is dropped rather than stored, since ConcurrentHashMap rejects null values.
     * A new listener for an existing id replaces the old one.
     */
    public static void addCallback(String unitID, AdEventListener callback) {
        try {
            if (StringUtils.isBlank(unitID)) {
                return;
            }
            if (callback == null) {
                return;
            }
            callbacks.put(unitID, callback);
            int size = callbacks.size();
            AdsLog.iTag(
                "AdsCallbackManager",
                "add callback(id=%s, callback=%s, size=%d)",
                    unitID,
                    callback,
                    size
            );
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle add ads callback cache unit id: %s cache has error, map: %s error%s",
                    unitID, callbacks, error.getLocalizedMessage()));
            IEventService eventService = getEventService();
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
    }

    /**
     * Removing an id that is not present changes nothing but still logs the current size.
     */
    public static void removeCallback(String unitId) {
        try {
            if (StringUtils.isBlank(unitId)) {
                return;
            }
            callbacks.remove(unitId);
            int size = callbacks.size();
            AdsLog.iTag("AdsCallbackManager", "remove callback(id=%s, size=%d)", unitId, size);
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle remove ads callback cache unit id: %s cache has error, map: %s error%s",
                    unitId, callbacks, error.getLocalizedMessage()));
            IEventService eventService = getEventService();
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
    }

    /**
     * Looked up again on every failure instead of being held in a field, so a service registered
     * after the class was loaded is still used.
     */
    private static IEventService getEventService() {
        return ModuleManager.getInstance()
                .getService(IEventService.class);
    }
}
