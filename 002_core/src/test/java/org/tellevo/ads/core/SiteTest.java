/*
 * Runs full-screen ads served by a web page through load, show, countdown, reward and close, with
 * the test playing the page's part. loadAd makes the pooled WebView load the unit's URL.
 * pageAnswers waits for that URL and sends a ready or not-ready message. show starts AdsActivity
 * from the intent the manager asked for, and templateCompleted reports that the ad has ended. The
 * helpers reach SiteAdsManager's private WebView pool through reflection and always work on the
 * first pooled WebView. Listener call lists check the order of callbacks, and eventSent checks
 * what reached the test server.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.await;
import static org.tellevo.ads.core.SdkTestSupport.eventSent;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.internal.SiteAdsManager;
import org.tellevo.ads.core.internal.SiteBridge;
import org.tellevo.ads.core.manager.AdsActivity;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Deque;
import java.util.List;

/**
 * Under Robolectric no page runs JavaScript, so these tests play the page's part through the
 * registered JavaScript interfaces "__app" and "site_template".
 */
@RunWith(RobolectricTestRunner.class)
public class SiteTest extends SdkTestSupport {

    /**
     * showAd launches AdsActivity from this activity, and its shadow records the started intent.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The site WebView that SiteAdsManager keeps in its pool. */
    private static WebView siteWebView() throws Exception {
        // This reads a private field by name, so renaming webViewPool breaks it with
        // NoSuchFieldException.
        Field pool = SiteAdsManager.class.getDeclaredField("webViewPool");
        pool.setAccessible(true);
        // peekFirst returns the head of the deque, or null when the pool is empty.
        return (WebView) ((Deque<?>) pool.get(SiteAdsManager.getInstance())).peekFirst();
    }

    /** The page answers through __app.webMessage once it has loaded the unit's URL. */
    private static void pageAnswers(String adUnitId, String method) throws Exception {
        // The WebView loads the URL only after loadAd, so the reply waits until the loaded URL
        // names this unit.
        await(() -> {
            try {
                String url = shadowOf(siteWebView()).getLastLoadedUrl();
                return url != null && url.contains("id=" + adUnitId);
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so reflection failures are
                // rethrown unchecked.
                throw new AssertionError(e);
            }
        });
        SiteBridge bridge = (SiteBridge) shadowOf(siteWebView()).getJavascriptInterface("__app");
        // Message shape, for example {"m":"h5-ad-ready","d":{"id":"site-rewarded"}}: m names the
        // page's method and d.id names the unit.
        bridge.webMessage("{\"m\":\"" + method + "\",\"d\":{\"id\":\"" + adUnitId + "\"}}");
    }

    private SdkTestSupport.RecordingListener listen(FullscreenAdsManager manager) {
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        manager.setListener(listener);
        return listener;
    }

    /** Shows the ad and starts the AdsActivity it asked for, as the system would. */
    private ActivityController<AdsActivity> show(FullscreenAdsManager manager) {
        manager.showAd(activity);
        // Robolectric does not start activities. getNextStartedActivity returns the intent showAd
        // requested, or null if it requested none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // This builds AdsActivity from that intent and takes it to resumed.
        return Robolectric.buildActivity(AdsActivity.class, intent).setup();
    }

    private static View closeButton(Activity adsActivity) {
        return adsActivity.findViewById(R.id.wgt_iv_ad_close);
    }

    /** The template reports that the ad has run its course. */
    private static void templateCompleted() throws Exception {
        Object template = shadowOf(siteWebView()).getJavascriptInterface("site_template");
        // The template object's class is not referenced in the source, so its method is looked up
        // and opened by reflection.
        Method templateMessage = template.getClass().getMethod("templateMessage", String.class);
        templateMessage.setAccessible(true);
        templateMessage.invoke(template, "{\"action\":\"completed\"}");
        // Idling runs the main-thread work the message posted before the caller makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the site WebView's client keeps the page from loading that link itself. */
    private static boolean pageNavigatesTo(String url) throws Exception {
        // The proxy returns the parsed Uri for any method called on it, which fits getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(SiteTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        // true means the client handles the link itself instead of letting the WebView navigate.
        return shadowOf(siteWebView()).getWebViewClient().shouldOverrideUrlLoading(siteWebView(), request);
    }

    @Test
    public void loadsShowsCountsDownRewardsAndCloses() throws Exception {
        assertNull(initialize(settings(APP_ID)));
        FullscreenAdsManager manager = new FullscreenAdsManager(activity, AdsFormat.REWARDED, "site-rewarded");
        SdkTestSupport.RecordingListener listener = listen(manager);
        manager.loadAd();
        pageAnswers("site-rewarded", "h5-ad-ready");
        await(() -> listener.calls.contains("loaded"));
        String url = shadowOf(siteWebView()).getLastLoadedUrl();
        // The page URL carries the unit id, then order, code and price parameters. startsWith
        // leaves room for more parameters after them.
        assertTrue(url, url.startsWith(server.getUrl() + "/site/?id=site-rewarded&orderId=order-001&code=p050&price=0.5"));

        ActivityController<AdsActivity> controller = show(manager);
        AdsActivity adsActivity = controller.get();
        ViewGroup container = adsActivity.findViewById(R.id.wgt_ad_container);
        // The pooled WebView itself, not a copy, becomes the first child of the activity's ad
        // container.
        assertEquals(siteWebView(), container.getChildAt(0));
        // Mixed content is refused on the site page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, siteWebView().getSettings().getMixedContentMode());
        // The close button stays hidden until the countdown ends.
        assertEquals(View.GONE, closeButton(adsActivity).getVisibility());
        // displayed and impression both arrive at show time, before any countdown.
        assertEquals(List.of("loaded", "displayed", "impression"), listener.calls);

        // The config's countdown for rewarded is 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds covers the five-second countdown. At that point the close button shows and
        // the reward is given.
        assertEquals(View.VISIBLE, closeButton(adsActivity).getVisibility());
        assertEquals(List.of("loaded", "displayed", "impression", "rewarded"), listener.calls);
        // The page's own "completed" after the countdown rewards no second time.
        templateCompleted();
        // The list is unchanged, so the reward fires once per show.
        assertEquals(List.of("loaded", "displayed", "impression", "rewarded"), listener.calls);

        closeButton(adsActivity).performClick();
        assertTrue(adsActivity.isFinishing());
        // Taking the activity down to destroy is what produces "hidden". Clicking close only marks
        // it finishing.
        controller.pause().stop().destroy();
        assertEquals(List.of("loaded", "displayed", "impression", "rewarded", "hidden"), listener.calls);
        // Events reach the server from background threads, so the check polls until all four have
        // arrived.
        await(() -> eventSent(server, "site-rewarded", "display") && eventSent(server, "site-rewarded", "impression")
                && eventSent(server, "site-rewarded", "earned_reward") && eventSent(server, "site-rewarded", "hidden"));
    }

    @Test
    public void notReadyAndTimeoutFailTheLoad() throws Exception {
        // Google is off for this app, so the site is the only demand.
        assertNull(initialize(settings("nogam001")));
        // Because the site is the only demand, the page's not-ready answer fails the load.
        FullscreenAdsManager notReady = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "site-interstitial");
        SdkTestSupport.RecordingListener notReadyListener = listen(notReady);
        notReady.loadAd();
        pageAnswers("site-interstitial", "h5-ad-not-ready");
        // The test waits on any callback, so a wrong "loaded" would show up in the assertion.
        await(() -> !notReadyListener.calls.isEmpty());
        assertEquals(List.of("loadFailed"), notReadyListener.calls);

        // No page reply is sent for this load, so only a timeout can end it.
        FullscreenAdsManager silent = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "site-interstitial");
        SdkTestSupport.RecordingListener silentListener = listen(silent);
        silent.loadAd();
        // Each round moves the looper clock one second so the load timeout can fire. await still
        // gives up after ten seconds of real time.
        awaitWithClock(Duration.ofSeconds(1), () -> !silentListener.calls.isEmpty());
        assertEquals(List.of("loadFailed"), silentListener.calls);
    }

    @Test
    public void whileASiteAdShowsIntentLinksOpenAndAnotherLoadFails() throws Exception {
        assertNull(initialize(settings("nogam001")));
        FullscreenAdsManager manager = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "site-interstitial");
        SdkTestSupport.RecordingListener listener = listen(manager);
        manager.loadAd();
        pageAnswers("site-interstitial", "h5-ad-ready");
        await(() -> listener.calls.contains("loaded"));
        ActivityController<AdsActivity> controller = show(manager);

        assertTrue(pageNavigatesTo("intent://scan/#Intent;scheme=zxing;end"));
        assertEquals("zxing://scan/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        FullscreenAdsManager next = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "site-interstitial");
        SdkTestSupport.RecordingListener nextListener = listen(next);
        // A load for the same unit while the first ad is still on screen fails.
        next.loadAd();
        await(() -> !nextListener.calls.isEmpty());
        assertEquals(List.of("loadFailed"), nextListener.calls);
        controller.pause().stop().destroy();
    }

    @Test
    public void h5UnitsLoadAtOnceAndShowTheirPage() throws Exception {
        assertNull(initialize(settings(APP_ID)));
        FullscreenAdsManager manager = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "h5-interstitial");
        SdkTestSupport.RecordingListener listener = listen(manager);
        manager.loadAd();
        // h5 units report loaded without any page reply.
        await(() -> listener.calls.contains("loaded"));

        ActivityController<AdsActivity> controller = show(manager);
        AdsActivity adsActivity = controller.get();
        String url = shadowOf(siteWebView()).getLastLoadedUrl();
        // After show, the WebView has loaded the /h5/ page for the unit.
        assertTrue(url, url.startsWith(server.getUrl() + "/h5/?id=h5-interstitial"));
        assertEquals(View.GONE, closeButton(adsActivity).getVisibility());

        // For h5 units, the template's completed message is what reveals the close button.
        templateCompleted();
        assertEquals(View.VISIBLE, closeButton(adsActivity).getVisibility());
        closeButton(adsActivity).performClick();
        controller.pause().stop().destroy();
        // The interstitial gives no "rewarded" callback.
        assertEquals(List.of("loaded", "displayed", "impression", "hidden"), listener.calls);
    }

    @Test
    public void h5UnitWhoseUrlIsNotAWebUrlFailsToDisplay() throws Exception {
        assertNull(initialize(settings("badh5001")));
        FullscreenAdsManager manager = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "h5-interstitial");
        SdkTestSupport.RecordingListener listener = listen(manager);
        manager.loadAd();
        // With app "badh5001" the load still succeeds, and the failure only appears at show time.
        await(() -> listener.calls.contains("loaded"));
        manager.showAd(activity);
        // No AdsActivity is started, and displayFailed follows loaded.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("loaded", "displayFailed"), listener.calls);
    }
}
