/*
 * Shows a site ad full screen in a web view and runs a countdown that keeps the close button
 * hidden until it ends. Each step is reported twice: as an event through the event service and as
 * an action sent to the listener registered for the ad unit in AdsCallbackManager. onCreate reads
 * the unit id, URL and format from the intent bundle and stops with a display failure if no
 * listener is registered. It then sets up the window, inflates the layout, loads the template,
 * wires the close button and starts the countdown, in that order. The countdown ends either
 * through the timer or through a "completed" message from the page's script, and both paths end in
 * onCountdownFinished.
 */
package org.tellevo.ads.core.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IEventService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.R;
import org.tellevo.ads.core.internal.AdActionType;
import org.tellevo.ads.core.internal.AdEventListener;
import org.tellevo.ads.core.internal.AdsCallbackManager;
import org.tellevo.ads.core.internal.AdsWebView;
import org.tellevo.ads.core.internal.CountdownTimerHelper;
import org.tellevo.ads.core.internal.SiteAdsManager;

public class AdsActivity extends Activity {
    private final IEventService eventService;
    private TemplateBridge jsBridge;
    /**
     * Handed to the JavaScript bridge so that a "completed" message from the page runs the same
     * finish logic as the timer; the bridge drops it in onDestroy.
     */
    private final TemplateCallback completionCallback = this::onCountdownFinished;

    private AdsWebView webView;
    private String adUnitId;
    private String adUrl;
    private AdsFormat adFormat;
    /**
     * Default in seconds, replaced in onCreate only when the config service returns a positive
     * value.
     */
    private int countdownSeconds = 60;
    private CountdownTimerHelper countdownTimer;
    private boolean countdownFinished;
    private ImageView closeButton;
    /**
     * Set in onCreate when SiteAdsManager already has a ready ad and no URL was passed; trackEvent
     * then marks every event sent from this activity.
     */
    private boolean adOverload;

    public AdsActivity() {
        eventService = ModuleManager.getInstance().getService(IEventService.class);
    }

    /**
     * Looks up the container in the inflated layout, so it must run after setContentView; the web
     * view returned by show is used without a null check.
     */
    private void loadTemplateView() {
        FrameLayout rootLayout = findViewById(R.id.wgt_ad_container);
        webView = SiteAdsManager.getInstance().show(rootLayout, new SiteAdsManager.ShowCallback() {
            @Override
            public void onAdShown() {
                // A shown callback from the manager is reported as a click; display and impression
                // are reported by onCreate.
                trackEvent(AdsEvent.buildAdClickEvent(AdsChannel.SITE, adFormat, adUnitId));
                reportStatus(AdActionType.CLICK);
            }

            @Override
            public void onAdClosed() {
                // A close coming from the manager counts as a render failure: the failure goes out
                // first, then the hidden report, then the activity finishes.
                reportDisplayFailure(AdsError.createAdRenderError());
                closeAd();
                finish();
            }
        });

        // Add JavaScript interface to the WebView
        if (null == jsBridge) {
            jsBridge = new TemplateBridge();
            jsBridge.setCallback(completionCallback);
        }

        // The page reaches the bridge under the name "site_template"; the URL is loaded only when
        // non-blank.
        webView.addJavascriptInterface(jsBridge, "site_template");
        if (StringUtils.isNotBlank(adUrl)) {
            webView.loadUrl(adUrl);
        }
    }

    private void setupCloseButton() {
        closeButton = findViewById(R.id.wgt_iv_ad_close);
        // Taps are ignored until the countdown has finished.
        closeButton.setOnClickListener(view -> {
            if (countdownFinished) {
                closeAd();
                finish();
            }
        });
    }

    private void reportDisplayFailure(AdsError adsError) {
        trackEvent(AdsEvent.buildAdDisplayFailureEvent(AdsChannel.SITE, adFormat, adUnitId));
        AdActionType adActionType = AdActionType.DISPLAY_FAILED;
        // The error is attached to the action value before dispatch so the listener can read it.
        adActionType.setError(adsError);
        reportStatus(adActionType);
    }

    private void startCountdown() {
        countdownTimer = new CountdownTimerHelper();
        countdownTimer.setListener((type, millisUntilFinished) -> {
            // Rounds to the nearest second, so 1500 ms gives 2 and 499 ms gives 0, which ends the
            // countdown up to half a second early; the type argument is ignored.
            int currentCountdownTime = Math.round(millisUntilFinished / 1000f);
            onCountdownTick(currentCountdownTime);
        });
        // Seconds become milliseconds as a long, e.g. 60 gives 60000.
        countdownTimer.start(countdownSeconds * 1000L);
        countdownFinished = false;
        // closeButton must already be set, so setupCloseButton has to run before this method.
        closeButton.setVisibility(View.GONE);
    }

    private void onCountdownTick(int currentCountdownTime) {
        // Only a tick at zero or below acts; every other tick is ignored.
        if (currentCountdownTime <= 0) {
            onCountdownFinished();
        }
    }

    /**
     * Can be called twice, once from the timer and once from the template's "completed" message;
     * only the first call acts, so a reward is reported once.
     */
    private void onCountdownFinished() {
        if (countdownFinished) {
            return;
        }
        // Clearing the field makes onPause, onResume and onDestroy skip the timer after
        // completion.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownFinished = true;
        closeButton.setVisibility(View.VISIBLE);
        // Only the three rewarded formats report a reward; other formats just reveal the close
        // button.
        if (adFormat == AdsFormat.REWARDED
                || adFormat == AdsFormat.REWARDED_INTERSTITIAL
                || adFormat == AdsFormat.REWARDED_H5) {
            trackEvent(AdsEvent.buildAdRewardEvent(AdsChannel.SITE, adFormat, adUnitId));
            reportStatus(AdActionType.REWARD_EARNED);
        }
    }

    /**
     * report the ad callback
     *
     * @param actionType ad action type
     */
    private void reportStatus(AdActionType actionType) {
        // The listener is looked up on every call; once closeAd removes it, later reports are only
        // tracked as events.
        AdEventListener listener = AdsCallbackManager.getCallback(adUnitId);
        if (listener != null) {
            AdsLog.iTag("FullScreenAdsActivity", "send event: %s", actionType);
            listener.dispatchEvent(actionType);
        }
    }

    /**
     * track the event
     *
     * @param adEvent ad event building from {@link AdsEvent}
     */
    private void trackEvent(AdsEvent adEvent) {
        if (eventService != null) {
            if (adOverload) {
                adEvent.setAdOverload();
            }
            eventService.addEvent(adEvent);
        }
    }

    private void closeAd() {
        reportStatus(AdActionType.HIDDEN);
        // HIDDEN is dispatched before the callback is removed, so the listener still receives it;
        // event and removal are skipped when both format and unit id are missing.
        if (adFormat != null || StringUtils.isNotBlank(adUnitId)) {
            trackEvent(AdsEvent.buildAdHiddenEvent(AdsChannel.SITE, adFormat, adUnitId));
            AdsCallbackManager.removeCallback(adUnitId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the system recreated the activity, so it finishes without
        // reporting anything.
        if (null != savedInstanceState) {
            AdsLog.eTag("FullScreenAdsActivity", "Dismissing ad. Activity was " + "destroyed while in background.");
            finish();
            return;
        }
        // get ad info
        Bundle info = getIntent().getBundleExtra("ads_wgt_info");
        if (null == info) {
            AdsLog.eTag("FullScreenAdsActivity", "Dismissing ad info. Activity was " + "destroyed while in background.");
            finish();
            return;
        }
        // get ad info
        adUnitId = info.getString("ads_wgt_ad_id", "");
        adUrl = info.getString("ads_wgt_ad_url", "");
        adFormat = AdsFormat.formatFromType(info.getInt("ads_wgt_ad_format"));
        // check callback
        AdEventListener callback = AdsCallbackManager.getCallback(adUnitId);
        // No listener is registered here, so reportDisplayFailure only sends the tracked event.
        if (null == callback) {
            AdsLog.eTag("FullScreenAdsActivity", "Dismissing ad callback. Activity was " + "destroyed while in background.");
            reportDisplayFailure(AdsError.createAdRenderError());
            finish();
            return;
        }
        // Rejected only when both are missing; a blank unit id with a known format still shows.
        if (null == adFormat && StringUtils.isBlank(adUnitId)) {
            AdsLog.eTag("FullScreenAdsActivity", "Dismissing ad info. Activity was " + "destroyed while in background.");
            reportDisplayFailure(AdsError.createAdUnitIdError());
            finish();
            return;
        }
        // check if it has the newer ad
        SiteAdsManager instance = SiteAdsManager.getInstance();
        if (instance.hasReadyAd() && StringUtils.isBlank(adUrl)) {
            adOverload = true;
        }
        // add window flag
        try {
            // Android requires requestWindowFeature before setContentView, hence this block comes
            // first; any failure is only logged and the ad still shows.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            View content = findViewById(android.R.id.content);
            content.setBackgroundColor(Color.BLACK);
            content.setFitsSystemWindows(true);
        } catch (Throwable t) {
            AdsLog.eTag("FullScreenAdsActivity", "Failed to request window feature", t);
        }
        // get countdown time
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // A missing service or a value of zero or below keeps the default countdown.
        int configCountdown = configService != null ? configService.getAdCountdownTime(adFormat) : 0;
        if (configCountdown > 0) {
            countdownSeconds = configCountdown;
        }
        AdsLog.iTag("FullScreenAdsActivity", "siteAd(adUnitId=%s, format=%s, duration=%s)", adUnitId, adFormat, countdownSeconds);
        // set content view
        setContentView(R.layout.wgt_activity_ads);
        // report display
        trackEvent(AdsEvent.buildAdDisplayEvent(AdsChannel.SITE, adFormat, adUnitId));
        // DISPLAYED is sent before the template loads, and IMPRESSION is sent only after the
        // countdown has started.
        reportStatus(AdActionType.DISPLAYED);
        // load template view
        loadTemplateView();
        // setup close button
        setupCloseButton();
        // start count down
        startCountdown();
        // report impression
        trackEvent(AdsEvent.buildAdImpressionEvent(AdsChannel.SITE, adFormat, adUnitId));
        reportStatus(AdActionType.IMPRESSION);
    }

    /**
     * Back is swallowed, so the activity is left only through the close button after the countdown
     * or through the manager's close callback.
     */
    @Override
    public void onBackPressed() {
        // don't invoke super method
    }

    @Override
    protected void onPause() {
        if (null != webView) {
            webView.onPause();
        }
        // pause down time
        if (null != countdownTimer) {
            // Pausing stops time spent in the background from counting toward the countdown.
            countdownTimer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (null != webView) {
            webView.onResume();
        }
        // resume down time
        if (null != countdownTimer) {
            countdownTimer.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // clear the listener
        if (null != jsBridge) {
            // A "completed" message already posted to the main thread does nothing once the
            // callback is cleared.
            jsBridge.clearCallback();
        }
        // destroy the countdown timer
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // destroy the site ad manager
        SiteAdsManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Set the exit animation
        overridePendingTransition(R.anim.wgt_slide_in_left, R.anim.wgt_slide_out_right);
    }

    private interface TemplateCallback {
        /**
         * count down finished callback
         */
        void onCompleted();
    }

    private static class TemplateBridge {
        private TemplateCallback callback;

        void setCallback(TemplateCallback callback) {
            this.callback = callback;
        }

        void clearCallback() {
            this.callback = null;
        }

        @JavascriptInterface
        @SuppressWarnings("unused") // Used in JS code
        public void templateMessage(String data) {
            try {
                AdsLog.iTag("FullScreenAdsActivity", "received template data: %s", data);
                JSONObject jsonObject = new JSONObject(data);
                String action = jsonObject.optString("action");
                if (StringUtils.isBlank(action)) {
                    return;
                }

                if ("completed".equals(action)) {
                    TaskManager.getInstance().runMainThread(() -> {
                        if (null != callback) {
                            callback.onCompleted();
                        }
                    });
                }
            } catch (Exception e) {
                AdsLog.eTag("FullScreenAdsActivity", "handle template data has error: %s", e);
            }
        }
    }
}
