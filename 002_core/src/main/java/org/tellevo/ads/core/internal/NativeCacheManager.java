/*
 * Process-wide store that keeps native ad data under a generated id for a limited time. save
 * stores the data, derives a timeout from its JSON, and schedules a main-thread task. When the
 * timeout elapses, that task calls any listener registered for the id and discards the data.
 * takeAdData hands the data out once, and setTimeoutListener lets a caller learn when an id
 * expired.
 */
package org.tellevo.ads.core.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;

public class NativeCacheManager {

    private static final NativeCacheManager INSTANCE = new NativeCacheManager();

    public static NativeCacheManager getInstance() {
        return INSTANCE;
    }

    private NativeCacheManager() {
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    private static final long DEFAULT_TIMEOUT_MS = 30000L;

    private final Map<String, String> adDataById = new HashMap<>();
    private final HashMap<String, Long> timeoutById = new HashMap<>();

    private final HashMap<String, TimeoutListener> timeoutListeners = new HashMap<>();

    /**
     * The timeout is the "expiry" field in seconds, stored in milliseconds; for example, 60 gives
     * 60000. Without a positive expiry, or with JSON that cannot be parsed, it is the 30 s default.
     */
    private void storeTimeout(String id, String data) {
        long timeout = DEFAULT_TIMEOUT_MS;
        try {
            JSONObject jsonObject = new JSONObject(data);
            long expirationTime = jsonObject.optLong("expiry");
            if (expirationTime > 0) {
                timeout = expirationTime * 1000;
            }
        } catch (JSONException e) {
            // unparsable data keeps the default
        }
        AdsLog.iTag("cache", "native id: %s, get timeoutTime: %d", id, timeout);
        timeoutById.put(id, timeout);
    }

    private long getTimeout(String id) {
        if (timeoutById.containsKey(id)) {
            Long timeout = timeoutById.get(id);
            return (timeout != null) ? timeout : DEFAULT_TIMEOUT_MS;
        } else {
            return DEFAULT_TIMEOUT_MS;
        }
    }

    public String save(String adData) {
        // Blank data is not stored; the method returns null and schedules no task.
        if (StringUtils.isNotBlank(adData)) {
            String id = "wgt_" + UUID.randomUUID().toString();
            adDataById.put(id, adData);
            AdsLog.iTag("cache", "native save id: " + id);
            storeTimeout(id, adData);

            // getTimeout reads the value storeTimeout just wrote, so with an expiry of 60 the task
            // runs 60000 ms later.
            TaskManager.getInstance().runMainThreadDelayed(
                () -> {
                    // The listener fires even if the data was already taken, and at most once,
                    // because it is removed before the call.
                    if (timeoutListeners.containsKey(id)) {
                        TimeoutListener timeoutListener = timeoutListeners.remove(id);
                        if (timeoutListener != null) {
                            AdsLog.iTag("cache", "native id: %s, timeout listener was called", id);
                            timeoutListener.onTimeout();
                        }
                    }
                    adDataById.remove(id);
                }, getTimeout(id)
            );
            return id;
        }
        return null;
    }

    public String takeAdData(String id) {
        // Removes the entry, so a second call, or a call after the timeout, returns null.
        return adDataById.remove(id);
    }

    public void setTimeoutListener(String id, TimeoutListener timeoutListener) {
        AdsLog.iTag("cache", "native id: %s, register timeout listener", id);
        // Replaces any earlier listener for the id; a listener registered after the timeout has
        // run is never called.
        timeoutListeners.put(id, timeoutListener);
    }
}
