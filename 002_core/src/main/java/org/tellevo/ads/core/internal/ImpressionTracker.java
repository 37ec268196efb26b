/*
 * Counts how long an ad view stays visible and fires an impression URL once that reaches a
 * threshold. create registers an inner ViewTimeCounter with a ViewVisibilityTracker, and each
 * visibility report updates the count. At 1000 ms, startTracking hands the URL to
 * NetworkRetryManager, unregisters the counter and marks the tracker started. The caller's
 * TrackerCallback runs when the retry manager reports completion.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.log.AdsLog;

public class ImpressionTracker {
    public interface TrackerCallback {
        void onCompleted();
    }

    private final ViewVisibilityTracker visibilityTracker;
    private final Context appContext;
    private ViewTimeCounter viewTimer;
    private final String trackingUrl;
    private boolean started = false;
    private final TrackerCallback callback;

    public static ImpressionTracker create(Context context,
                                           String trackingUrl,
                                           ViewVisibilityTracker visibilityTracker,
                                           TrackerCallback callback) {
        // The counter is registered only after construction has finished, so no visibility report
        // can reach a partly built tracker.
        final ImpressionTracker that = new ImpressionTracker(
                context, trackingUrl, visibilityTracker, callback);
        visibilityTracker.addListener(that.viewTimer);
        return that;
    }

    private ImpressionTracker(@NonNull Context context,
                              @NonNull String trackingUrl,
                              @NonNull ViewVisibilityTracker visibilityTracker,
                              @NonNull TrackerCallback callback
    ) {
        this.trackingUrl = trackingUrl;
        this.visibilityTracker = visibilityTracker;
        viewTimer = new ViewTimeCounter();
        // The application context is kept instead of the given one, so the tracker does not hold
        // on to an Activity.
        appContext = context.getApplicationContext();
        this.callback = callback;
    }

    class ViewTimeCounter implements ViewVisibilityTracker.VisibilityListener {
        /**
         * Each visible report adds 250 ms and any invisible report resets to 0, so only an
         * unbroken run counts. Visible, visible, invisible, then four visible reports gives 250,
         * 500, 0, 250, 500, 750, 1000, and tracking starts on the last.
         */
        private long visibleMillis = 0;

        ViewTimeCounter() {
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                visibleMillis += 250L;
            } else {
                visibleMillis = 0;
            }
            // Fire the impression event when it's visible for at least 1000 ms.
            if (visibleMillis >= 1000L) {
                ImpressionTracker.this.startTracking();
            }
        }
    }

    /**
     * Synchronized together with the started flag, so the URL is handed over at most once even if
     * reports keep arriving. The counter is then unregistered and dropped.
     */
    private synchronized void startTracking() {
        if (started) {
            return;
        }
        AdsLog.iTag("ImpressionTracker", "start tracking...");
        final NetworkRetryManager retryManager = NetworkRetryManager.getInstance();
        retryManager.addImpressionUrl(appContext, trackingUrl, new ImpressionTracker.TrackerCallback() {
            @Override
            public void onCompleted() {
                AdsLog.iTag("ImpressionTracker", "tracker %s was completed!", trackingUrl);
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        });
        visibilityTracker.removeListener(viewTimer);
        viewTimer = null;
        started = true;
    }
}
