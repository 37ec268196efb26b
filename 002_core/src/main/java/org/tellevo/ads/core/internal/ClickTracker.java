/*
 * Hands one click tracking URL to NetworkRetryManager, keeping only the application context. The
 * static start creates a fresh tracker and starts it, and on completion only a log line is
 * written.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import org.tellevo.ads.common.log.AdsLog;

public class ClickTracker {

    public static void start(Context context, String url) {
        new ClickTracker(context, url).startTracking();
    }

    public interface CompletionListener {
        void onCompleted();
    }

    private static final String TAG = "ClickTracker";
    private final Context appContext;
    private final String trackingUrl;

    private boolean started = false;

    private ClickTracker(Context context, String trackingUrl) {
        appContext = context.getApplicationContext();
        this.trackingUrl = trackingUrl;
    }

    /**
     * The started flag, read and set under the instance lock, keeps one tracker from queuing its
     * URL twice.
     */
    synchronized private void startTracking() {
        if (started) {
            return;
        }
        AdsLog.iTag(TAG, "start tracking...");
        NetworkRetryManager.getInstance().addClickUrl(appContext, trackingUrl, () -> AdsLog.iTag(TAG,
                "tracker %s was completed!", trackingUrl));

        started = true;
    }
}
