/*
 * Loads and shows web-based ads in one reused WebView, shared through a singleton. load checks
 * price and status under a lock, queues the caller's callback and starts a page load on the main
 * thread with an 8 second timeout. The page reports readiness through SiteBridge, whose listener
 * cancels the timeout and notifies the queued callbacks. Status moves from IDLE to LOADING, then
 * to READY_TO_DISPLAY or TIMEOUT, or back to IDLE through release; show sets SHOWING and attaches
 * the WebView to a container.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsUtils;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * 内部使用的 Site Ads 管理类。
 * <p>
 * WebView 复用管理 web 广告
 */
public final class SiteAdsManager {

    private static final String TAG = "SiteAdsManager";
    private static final long DEFAULT_TIMEOUT_MS = 8000L;

    /**
     * Only the first entry is ever read, so in practice one WebView is created and reused. It is
     * pushed once, either by init or by the first obtainWebView.
     */
    private final ConcurrentLinkedDeque<AdsWebView> webViewPool = new ConcurrentLinkedDeque<>();
    private final Queue<SiteAdCallback> callbacks = new ConcurrentLinkedQueue<>();
    private final AtomicReference<AdUnit> currentAd = new AtomicReference<>();
    private final AtomicReference<AdStatus> status = new AtomicReference<>(AdStatus.IDLE);
    private final AdWebViewClient webViewClient = new AdWebViewClient(TAG);
    /**
     * Main-looper handler used only for the load timeout, which is why cancelTimeout can clear all
     * of its messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IEventService eventService = ModuleManager.getInstance().getService(IEventService.class);
    /**
     * SiteBridge invokes this on the main thread once the page reports ready or not ready. The
     * timeout is cancelled first so that a pending timeout does not also fire.
     */
    private final SiteBridge.ReadyListener bridgeListener = (id, data) -> {
        cancelTimeout();
        boolean ready = data.optBoolean("ready");
        AdsLog.iTag(TAG, "Receive SiteAd(adUnitId=%s, ready=%s)", id, ready);
        notifyCallbacks(ready);
    };
    private static final Object LOCK = new Object();

    private SiteAdsManager() {
    }

    private static class InstanceHolder {

        private static final SiteAdsManager INSTANCE = new SiteAdsManager();
    }

    public static SiteAdsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @NonNull
    private AdsWebView createWebView(MutableContextWrapper contextWrapper) {
        AdsWebView webView = new AdsWebView(contextWrapper);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        AdsLog.iTag(TAG, "create web view: %s", webView);
        // 注入 site bridge 通信类
        SiteBridge bridge = new SiteBridge();
        bridge.bind(webView, bridgeListener);
        return webView;
    }

    @NonNull
    private AdsWebView obtainWebView(Context context) {
        // 通过 WebView 资源池复用
        AdsWebView webView = webViewPool.peekFirst();
        // A view is created only when the pool is empty, starting on the application context. It
        // is then switched to the given context below; release switches it back.
        if (webView == null) {
            webView = createWebView(new MutableContextWrapper(context.getApplicationContext()));
            webViewPool.push(webView);
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        webView.setWebViewClient(webViewClient);
        return webView;
    }

    public void init(Context context) {
        // Creation waits until the calling thread's queue is idle, and returning false makes the
        // handler run only once. If load or show has already filled the pool, nothing is created.
        Looper.myQueue().addIdleHandler(() -> {
            AdsLog.iTag(TAG, "start initializing site ads...");
            if (webViewPool.isEmpty()) {
                AdsWebView webView = createWebView(new MutableContextWrapper(context.getApplicationContext()));
                webViewPool.push(webView);
                webView.loadUrl("about:blank");
            }
            AdsLog.iTag(TAG, "site ads initialize finish...");
            return false;
        });
    }

    /**
     * True when a ready ad is held whose price is at least the requested one, e.g. held 2.0 and
     * requested 1.5. Otherwise, including after an exception, the answer depends only on whether
     * the format is REWARDED_H5 or INTERSTITIAL_H5.
     */
    public boolean isAdReady(@NonNull AdUnit adUnit) {
        try {
            AdUnit currentAd = this.currentAd.get();
            AdStatus adStatus = status.get();
            if (currentAd == null) {
                AdsLog.iTag(TAG, "SiteAd(state=%s)", adStatus);
            } else {
                AdsLog.iTag(TAG, "SiteAd(info=%s, state=%s)", currentAd, adStatus);
                if (adStatus == AdStatus.READY_TO_DISPLAY && currentAd.getPrice() >= adUnit.getPrice()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            reportCrash("site ad is ready has error: " + AdsUtils.getCrashInfo(e));
        }

        return adUnit.getFormat() == AdsFormat.REWARDED_H5 || adUnit.getFormat() == AdsFormat.INTERSTITIAL_H5;
    }

    public boolean hasReadyAd() {
        return currentAd.get() != null && status.get() == AdStatus.READY_TO_DISPLAY;
    }

    /**
     * SHOWING is set before currentAd is cleared, so the status log still names the ad being
     * shown. After this, load fails new requests until release resets the status.
     */
    public AdsWebView show(ViewGroup targetView, ShowCallback callback) {
        setStatus(AdStatus.SHOWING);
        webViewClient.setListener(callback);
        currentAd.set(null);
        AdsWebView webView = obtainWebView(targetView.getContext());
        // A view can have only one parent, so it is detached from any earlier container before
        // being added full size to targetView.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        targetView.removeAllViews();
        targetView.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    public void load(Context context,
                     @NonNull String baseUrl,
                     @NonNull String orderId,
                     boolean debug,
                     @NonNull AdUnit adUnit,
                     @NonNull SiteAdCallback callback) {
        // The two H5 formats report success at once and never touch the WebView or the status.
        if (adUnit.getFormat() == AdsFormat.INTERSTITIAL_H5 || adUnit.getFormat() == AdsFormat.REWARDED_H5) {
            callback.onSuccess();
            return;
        }

        final AdStatus adStatus;
        synchronized (LOCK) {
            AdUnit oldAd = currentAd.get();
            adStatus = status.get();
            // A request priced above the ad already loading or ready is refused, e.g. held 1.0 and
            // new 2.0 fails.
            if ((adStatus == AdStatus.LOADING || adStatus == AdStatus.READY_TO_DISPLAY) &&
                    oldAd != null && adUnit.getPrice() > oldAd.getPrice()) {
                callback.onFailure();
                return;
            }

            // A ready ad priced at or above the request satisfies it without another load.
            if (adStatus == AdStatus.READY_TO_DISPLAY && oldAd != null && oldAd.getPrice() >= adUnit.getPrice()) {
                callback.onSuccess();
                return;
            }

            AdsLog.iTag(TAG, "SiteAd(id=%s, status:%s)", adUnit.getAdUnitId(), adStatus);

            // After a timeout, the stale ad and any leftover callbacks are dropped before a new
            // load starts.
            if (adStatus == AdStatus.TIMEOUT) {
                this.currentAd.set(null);
                this.callbacks.clear();
            }
            // 缓存所有 callback，接收到加载回调后并通知
            if (adStatus == AdStatus.LOADING || adStatus == AdStatus.IDLE ||
                    adStatus == AdStatus.TIMEOUT) {
                AdsLog.eTag(TAG, "register site callback(id=%s, format=%s, callback=%s)",
                        adUnit.getAdUnitId(), adUnit.getFormat(), callback);
                this.callbacks.offer(callback);
            }

            // While LOADING the callback only joins the queue and waits for the running load; only
            // IDLE or TIMEOUT starts a new load. Any other status, such as a showing ad holding the
            // WebView, fails the request.
            if (adStatus != AdStatus.IDLE && adStatus != AdStatus.TIMEOUT) {
                if (adStatus != AdStatus.LOADING) {
                    callback.onFailure();
                }
                return;
            }

            // 拼接参数
            final String url = buildUrl(baseUrl, orderId, debug, adUnit);
            // buildUrl returns an empty string on failure. The callback is removed again so that a
            // later notification cannot reach it after this onFailure.
            if (url.isEmpty()) {
                this.callbacks.remove(callback);
                callback.onFailure();
                return;
            }

            // Status and currentAd are set while LOCK is still held, so a concurrent load sees
            // LOADING and queues instead of starting a second page.
            setStatus(AdStatus.LOADING);
            currentAd.set(adUnit);
            // 加载要放在主线程
            TaskManager.getInstance().runMainThread(() -> {
                try {
                    // The timeout is scheduled before the load so that it counts from the start.
                    // stopLoading ends any earlier page in the reused view.
                    scheduleTimeout();
                    WebView webView = obtainWebView(context);
                    webView.stopLoading();
                    AdsLog.iTag(TAG, "SiteAd(adUnitId=%s, adPrice=%s, url=%s, callback=%s) start loading...",
                            adUnit.getAdUnitId(), adUnit.getPrice(), url, callback);
                    webView.loadUrl(url);
                } catch (Throwable e) {
                    reportCrash("site ad load has error: " + AdsUtils.getCrashInfo(e));
                    // A load error is handled like a not-ready report: the queued callbacks fail
                    // and release resets the state.
                    notifyCallbacks(false);
                }
            });
        }
    }

    @NonNull
    public String buildUrl(@NonNull String url,
                           @NonNull String orderId,
                           boolean debug, @NonNull AdUnit adUnit) {
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon()
                    .appendQueryParameter("id", adUnit.getAdUnitId())
                    .appendQueryParameter("orderId", orderId)
                    .appendQueryParameter("code", adUnit.getPriceCode())
                    .appendQueryParameter("price", String.valueOf(adUnit.getPrice()));
            if (uri.getQueryParameter("debug") == null && debug) {
                builder.appendQueryParameter("debug", "true");
            }
            if (adUnit.getFormat() == AdsFormat.REWARDED_H5 ||
                    adUnit.getFormat() == AdsFormat.INTERSTITIAL_H5) {
                builder.appendQueryParameter("zoneId", "null");
            }
            return builder.toString();
        } catch (Throwable e) {
            reportCrash("site ad load request url error: " + AdsUtils.getCrashInfo(e));
        }
        // Any parse or build error is reported as a crash event and yields an empty string, which
        // load treats as a failure.
        return "";
    }

    public void release() {
        // Under LOCK, as in load, so a load cannot run between the check and the reset.
        synchronized (LOCK) {
            AdStatus curStatus = status.get();
            // A ready ad survives release. Other statuses, such as LOADING, SHOWING or TIMEOUT,
            // are reset to IDLE.
            if (curStatus == AdStatus.IDLE || curStatus == AdStatus.READY_TO_DISPLAY) {
                return;
            }

            currentAd.set(null);
            setStatus(AdStatus.IDLE);
        }
        try {
            // The reused view is returned to a blank, detached state, and its base context is set
            // back to the application context so it no longer holds the screen it was shown in.
            // Failures here are ignored.
            final AdsWebView webView = webViewPool.peekFirst();
            if (webView != null) {
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webViewClient.setListener(null);
                webView.removeAllViews();
                webView.removeJavascriptInterface("site_template");
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                ((MutableContextWrapper) webView.getContext())
                        .setBaseContext(webView.getContext().getApplicationContext());
            }
            AdsLog.iTag(TAG, "release web view");
        } catch (Throwable e) {
            // ignore error
        }
    }

    /**
     * Callbacks are copied and cleared under LOCK, then called outside it. Ready sets
     * READY_TO_DISPLAY before onSuccess. Not ready calls release before onFailure; because release
     * returns early once the status is IDLE, only the first callback resets the view.
     */
    private void notifyCallbacks(boolean ready) {
        List<SiteAdCallback> values;
        synchronized (LOCK) {
            values = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (SiteAdCallback callback : values) {
            try {
                String id = callback.getAdUnitId();
                String action = ready ? "onAdLoaded" : "onAdLoadFailed";
                AdsLog.eTag(TAG, "SiteAd(adUnitId=%s, receive=%s, callback=%s)",
                        id, action, callback);
                if (ready) {
                    setStatus(AdStatus.READY_TO_DISPLAY);
                    callback.onSuccess();
                } else {
                    release();
                    callback.onFailure();
                }
            } catch (Throwable e) {
                reportCrash("sendAdLoadCallback has error: " + AdsUtils.getCrashInfo(e));
                callback.onFailure();
            }
        }
    }

    private void setStatus(AdStatus status) {
        AdUnit adunit = currentAd.get();
        if (adunit != null) {
            String id = adunit.getAdUnitId();
            AdsLog.iTag(TAG, "SiteAd(adUnitId=%s) state: %s change to %s", id, this.status.get(), status);
        } else {
            AdsLog.iTag(TAG, "site ad state: %s change to %s", this.status.get(), status);
        }
        this.status.set(status);
    }

    private void scheduleTimeout() {
        cancelTimeout();
        handler.postDelayed(this::onTimeout, DEFAULT_TIMEOUT_MS);
    }

    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    private void onTimeout() {
        List<SiteAdCallback> values;
        // Like notifyCallbacks, takes a snapshot and clears the queue under LOCK, so a callback
        // offered meanwhile waits for the next load instead of being cleared unnotified.
        synchronized (LOCK) {
            // currentAd is kept here; the next load clears it when it sees TIMEOUT.
            setStatus(AdStatus.TIMEOUT);
            values = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (SiteAdCallback callback : values) {
            String id = callback.getAdUnitId();
            AdsLog.iTag(TAG, "SiteAd(adUnitId=%s, action=timeout, callback=%s)", id, callback);
            callback.onTimeout();
        }
    }

    /**
     * The event is dropped silently when no event service is registered or the message is blank.
     */
    private void reportCrash(String message) {
        if (eventService != null && StringUtils.isNotBlank(message)) {
            eventService.addEvent(AdsEvent.buildCrashEvent(message));
        }
    }

    public interface ShowCallback {

        void onAdShown();

        void onAdClosed();
    }

}
