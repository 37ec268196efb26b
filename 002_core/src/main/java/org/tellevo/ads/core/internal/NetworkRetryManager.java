/*
 * Holds impression and click tracking URLs that need resending and drives a timer that resends
 * them while the network is up. Callers add a URL with its completion callback, and adding starts
 * a timer that fires at once and then every 10 seconds, running RetryTimerTask over the shared
 * queue. RetryRequestListener fires and clears the stored callbacks on success and puts failed
 * URLs back on the queue. The task stops the timer once the queue is empty or the context is gone.
 */
package org.tellevo.ads.core.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IRequestService;

public class NetworkRetryManager {
    final IRequestService requestService = ModuleManager.getInstance().getService(IRequestService.class);
    /**
     * Shared with RetryTimerTask and RetryRequestListener, which remove and re-add entries.
     */
    final List<RetryUrl> retryQueue = new ArrayList<>();
    private Timer retryTimer;
    private static NetworkRetryManager instance;
    /**
     * Decided once at construction; it stays true when no config service or context is available.
     */
    private  final boolean hasNetworkPermission;
    /**
     * Only the most recent impression and click callbacks are kept; each add replaces the previous
     * one.
     */
    ImpressionTracker.TrackerCallback impressionCallback;
    ClickTracker.CompletionListener clickCallback;

    static class RetryUrl {
        String url;
        /**
         * Counts failed sends; RetryTimerTask drops the entry once this reaches 3.
         */
        int retryCount;

        RetryUrl(String url) {
            this.url = url;
            this.retryCount = 0;
        }
    }

    private NetworkRetryManager() {
        Context context;
        boolean hasPermission = true;
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        if(configService != null && configService.getContext() != null) {
            context = configService.getContext();
            int res = context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
            if (res == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }

        hasNetworkPermission = hasPermission;
    }

    public static NetworkRetryManager getInstance() {
        if (instance == null) {
            instance = new NetworkRetryManager();
        }
        return instance;
    }

    final boolean isNetworkConnected(Context context) {
        // Without the permission the network state is not read, and the network is treated as
        // connected.
        if(!hasNetworkPermission) {
            return true;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void startTimer(Context context) {
        // Only one timer exists at a time; later adds reuse it, and the task keeps the context
        // from the add that created it.
        if (retryTimer == null) {
            WeakReference<Context> contextRef = new WeakReference<>(context);
            retryTimer = new Timer();
            retryTimer.schedule(new RetryTimerTask(this, contextRef), 0L, 10000L);
        }
    }

    final void stopTimer() {
        AdsLog.iTag("NetworkManager", "stopTimer");
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    public synchronized void addImpressionUrl(Context context, String url, ImpressionTracker.TrackerCallback callback) {
        AdsLog.iTag("NetworkManager", "Adding Impression URL for Network Retry");
        impressionCallback = callback;
        retryQueue.add(new RetryUrl(url));
        startTimer(context);
    }

    public synchronized void addClickUrl(Context context, String url, ClickTracker.CompletionListener callback) {
        AdsLog.iTag("NetworkManager", "Adding Click URL for Network Retry");
        clickCallback = callback;
        retryQueue.add(new RetryUrl(url));
        startTimer(context);
    }
}
