/*
 * Robolectric tests for NativeAdsManager with both Google native ads and native ads described by
 * the server response. AppBinder plays the app's part: when showAd has it render into a root, it
 * adds its asset views, fills them from the loaded BeesNativeAd and registers each one through the
 * binder setters, which lets the tests check how the SDK wired those views. The tests cover
 * loading, showing, impressions and clicks for each kind, failures before loading and during
 * rendering, and a server ad without some optional fields.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.await;
import static org.tellevo.ads.core.SdkTestSupport.eventSent;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.core.manager.nativead.NativeAdsManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeTest extends SdkTestSupport {

    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        assertNull(initialize(settings(APP_ID)));
    }

    /** An app's binder: a root with the asset views, filled from the loaded ad. */
    private static final class AppBinder extends BeesNativeViewBinder {
        final TextView title;
        final TextView body;
        final TextView advertiser;
        final TextView callToAction;
        final ImageView icon;
        final FrameLayout media;
        /**
         * In the show-before-load test this is null, so that test relies on the manager refusing
         * to show before renderAdView is reached.
         */
        private final BeesNativeAd ad;

        AppBinder(Activity activity, BeesNativeAd ad) {
            // The root is a LinearLayout, so it can hold the asset views that renderAdView adds.
            super(new LinearLayout(activity));
            this.ad = ad;
            title = new TextView(activity);
            body = new TextView(activity);
            advertiser = new TextView(activity);
            callToAction = new TextView(activity);
            icon = new ImageView(activity);
            media = new FrameLayout(activity);
        }

        @Override
        public void renderAdView(ViewGroup root) {
            root.addView(title);
            root.addView(body);
            root.addView(advertiser);
            root.addView(callToAction);
            root.addView(icon);
            root.addView(media);
            title.setText(ad.getTitle());
            body.setText(ad.getBody());
            advertiser.setText(ad.getAdvertiser());
            callToAction.setText(ad.getCallToAction());
            // A null icon leaves the ImageView empty instead of throwing.
            icon.setImageDrawable(ad.getIconImage() == null ? null : ad.getIconImage().getDrawable());
            // The ad's own media view goes inside the app's FrameLayout slot; the Google test
            // later finds that same object as the NativeAdView's media view.
            if (ad.getMediaView() != null) {
                media.addView(ad.getMediaView());
            }
            // The Google test finds title as the NativeAdView's headline view and callToAction as
            // its call-to-action view, so these setters are how the assets reach the ad view.
            setTitleView(title);
            setBodyView(body);
            setAdvertiserView(advertiser);
            setCallToActionView(callToAction);
            setIconView(icon);
            setMediaLayoutView(media);
        }
    }

    /**
     * Waits only for the first callback, so callers then assert whether it was loaded or
     * loadFailed.
     */
    private NativeAdsManager load(String adUnitId, SdkTestSupport.RecordingListener listener) {
        NativeAdsManager manager = new NativeAdsManager(activity, adUnitId);
        manager.setListener(listener);
        manager.loadAd();
        await(() -> !listener.calls.isEmpty());
        return manager;
    }

    @Test
    public void googleNativeAdLoadsShowsAndIsClicked() {
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        NativeAdsManager manager = load("/native/google", listener);
        // Exactly one callback: impression is expected only after showing.
        assertEquals(List.of("loaded"), listener.calls);
        BeesNativeAd ad = manager.getNativeAd();
        assertEquals("Native ad for /native/google", ad.getTitle());
        assertEquals("Stand-in advertiser", ad.getAdvertiser());
        assertEquals("Install", ad.getCallToAction());
        // A delta of 0.0 means the rating must be exactly 4.5.
        assertEquals(4.5, ad.getStarRating(), 0.0);
        assertNotNull(ad.getIconImage());
        assertNotNull(ad.getMediaView());

        AppBinder binder = new AppBinder(activity, ad);
        manager.showAd(container, binder);
        // For a Google ad, the container's first child is a NativeAdView around the app's views,
        // not the binder's root.
        NativeAdView adView = (NativeAdView) container.getChildAt(0);
        assertSame(binder.title, adView.getHeadlineView());
        assertSame(binder.callToAction, adView.getCallToActionView());
        assertSame(ad.getMediaView(), adView.getMediaView());
        assertEquals("Install", binder.callToAction.getText().toString());
        // The impression arrives asynchronously after showAd.
        await(() -> listener.calls.contains("impression"));

        // Clicking the NativeAdView itself must produce the clicked callback, and the server must
        // then get both impression and click events.
        adView.performClick();
        await(() -> listener.calls.contains("clicked"));
        await(() -> eventSent(server, "/native/google", "impression") && eventSent(server, "/native/google", "click"));

        // After destroy, the manager no longer hands out the ad.
        manager.destroy();
        assertNull(manager.getNativeAd());
    }

    @Test
    public void serverNativeAdTracksImpressionsAndClicks() {
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        NativeAdsManager manager = load("/native/server", listener);
        assertEquals(List.of("loaded"), listener.calls);
        BeesNativeAd ad = manager.getNativeAd();
        assertEquals("Server native headline", ad.getTitle());
        assertEquals("Server native body text", ad.getBody());
        assertEquals("Server advertiser", ad.getAdvertiser());
        assertEquals("Learn more", ad.getCallToAction());
        assertEquals(4.5, ad.getStarRating(), 0.0);
        // The icon is fetched from the server, as the /img/icon.png hit shows, and decoded into a
        // BitmapDrawable; the media view is a plain ImageView.
        assertTrue(ad.getIconImage().getDrawable() instanceof BitmapDrawable);
        assertTrue(ad.getMediaView() instanceof ImageView);
        assertTrue(server.getHits().contains("/img/icon.png"));

        AppBinder binder = new AppBinder(activity, ad);
        manager.showAd(container, binder);
        // For a server ad, the binder's own root goes straight into the container, unlike the
        // Google case.
        assertSame(binder.getAdRootView(), container.getChildAt(0));
        awaitWithClock(Duration.ofMillis(100), () -> listener.calls.contains("impression"));
        // The impression tracker must have been requested with price=2; on failure the message
        // lists every hit.
        assertTrue(server.getHits().toString(), server.getHits().contains("/track/imp?price=2"));
        await(() -> eventSent(server, "/native/server", "impression"));

        // Clicking a registered asset view, here the title, is enough to report a click on the ad.
        binder.title.performClick();
        await(() -> listener.calls.contains("clicked"));
        // Robolectric records the started activity instead of opening it; its data must be the
        // landing URL on the test server.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(server.getUrl() + "/landing/server-native", opened.getDataString());
        // The click tracker, also with price=2, is awaited in the same way as the impression.
        awaitWithClock(Duration.ofMillis(100), () -> server.getHits().contains("/track/click?price=2"));
    }

    @Test
    public void showBeforeLoadAndRenderFailuresFailToDisplay() {
        SdkTestSupport.RecordingListener early = new SdkTestSupport.RecordingListener();
        NativeAdsManager notLoaded = new NativeAdsManager(activity, "/native/google");
        notLoaded.setListener(early);
        // The binder's ad is null; the manager must fail with the not-ready error before loading
        // has happened.
        notLoaded.showAd(container, new AppBinder(activity, null));
        assertEquals(List.of("displayFailed"), early.calls);
        assertEquals(AdsError.createAdNotReadyError(), early.error);

        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        NativeAdsManager manager = load("/native/google", listener);
        // The exception thrown from renderAdView must not reach the test: it turns into
        // displayFailed with the native view error.
        manager.showAd(container, new BeesNativeViewBinder(new LinearLayout(activity)) {
            @Override
            public void renderAdView(ViewGroup root) {
                throw new IllegalStateException("the app's layout is broken");
            }
        });
        // loaded stays first, and the same manager is used again for the next showAd call.
        assertEquals(List.of("loaded", "displayFailed"), listener.calls);
        assertEquals(AdsError.createNativeAdViewError(), listener.error);

        // A root that can't hold the asset views is reported by the ad itself.
        manager.showAd(container, new BeesNativeViewBinder(new View(activity)) {
            @Override
            public void renderAdView(ViewGroup root) {
            }
        });
        // This failure must carry the render error, not the native view error above, so the two
        // failure paths stay distinct.
        assertEquals(List.of("loaded", "displayFailed", "displayFailed"), listener.calls);
        assertEquals(AdsError.createAdRenderError(), listener.error);
        // A display_failed event must reach the server.
        await(() -> eventSent(server, "/native/google", "display_failed"));
        // Checked once, without waiting, so it only proves that no expired event had arrived by
        // this point.
        assertFalse(eventSent(server, "/native/google", "expired"));
    }

    @Test
    public void serverNativeAdWithoutExpiryOrImageTypesLoads() {
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        NativeAdsManager manager = load("/native/plain", listener);
        // This unit's ad must still load, with only loaded reported.
        assertEquals(List.of("loaded"), listener.calls);
        assertEquals("Plain native headline", manager.getNativeAd().getTitle());
        // The untyped landscape image is the main image, and the icon stays the icon.
        assertTrue(manager.getNativeAd().getMediaView() instanceof ImageView);
        assertTrue(server.getHits().toString(), server.getHits().contains("/img/icon.png"));
    }
}
