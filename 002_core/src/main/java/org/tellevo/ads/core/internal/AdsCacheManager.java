/*
 * Keeps a process-wide singleton map from unit id to a fullscreen ad, so an ad stored once can be
 * looked up or taken out later. Each operation catches any Throwable and reports it as a crash
 * event through the event service when one is registered. It then falls back to doing nothing or
 * returning null. Get and remove are synchronized on the instance, while add writes straight to
 * the concurrent map.
 */
package org.tellevo.ads.core.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;

public class AdsCacheManager {

    private static final AdsCacheManager instance = new AdsCacheManager();

    public static AdsCacheManager getInstance() {
        return instance;
    }

    //缓存无序映射 unitId -> Ad
    private final Map<String, FullscreenAd> cache = new ConcurrentHashMap<>();

    /**
     * Resolved once when the singleton is created. If no event service is registered it stays
     * null, and errors are then only swallowed.
     */
    private final IEventService eventService = ModuleManager.getInstance()
            .getService(IEventService.class);

    /**
     * When containsKey throws, the error is reported and false is returned, so callers treat the
     * id as present and go on to call get or remove.
     */
    private boolean isAbsent(String unitId) {
        try {
            return !cache.containsKey(unitId);
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle ads unit id: %s cache has error, map: %s error%s",
                    unitId, cache, error.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
        return false;
    }

    /**
     * A second add with the same id replaces the earlier ad.
     */
    public void addCache(String unitID, FullscreenAd ad) {
        try {
            AdsLog.eTag("AdsCacheManager", "add Cache Id: %s, impl=%s", unitID, ad);
            cache.put(unitID, ad);
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle add ads cache unit id: %s cache has error, map: %s error%s",
                    unitID, cache, error.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
    }

    public synchronized FullscreenAd getCache(String unitID) {
        try {
            if (isAbsent(unitID)) {
                return null;
            }
            return cache.get(unitID);
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle get ads cache unit id: %s cache has error, map: %s error%s",
                    unitID, cache, error.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
        return null;
    }

    /**
     * Returns the ad it took out so the caller can use it. An unknown id returns null without
     * logging.
     */
    public synchronized FullscreenAd removeCache(String unitID) {
        try {
            if (isAbsent(unitID)) {
                return null;
            }
            FullscreenAd removed = cache.remove(unitID);
            AdsLog.eTag("AdsCacheManager", "remove Cache Id: %s, impl=%s", unitID, removed);
            return removed;
        } catch (Throwable error) {
            AdsEvent event = AdsEvent.buildCrashEvent(String.format(
                    "handle remove ads cache unit id: %s cache has error, map: %s error%s",
                    unitID, cache, error.getLocalizedMessage()));
            if (eventService != null) {
                eventService.addEvent(event);
            }
        }
        return null;
    }
}
