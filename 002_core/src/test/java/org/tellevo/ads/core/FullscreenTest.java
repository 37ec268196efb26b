/*
 * Robolectric tests for FullscreenAdsManager across the fullscreen formats. The load helper loads
 * an ad, waits for the first callback and, only when that callback is loaded, shows the ad and
 * waits until it is hidden, then returns the recorder. Tests check the callback order for
 * interstitial, app-open and both rewarded formats, the events the server receives, and the
 * failures for showing before loading, an empty ad unit and settings built for a different app id.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.await;
import static org.tellevo.ads.core.SdkTestSupport.eventSent;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenTest extends SdkTestSupport {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SdkTestSupport.RecordingListener load(AdsFormat format, String adUnitId) {
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        FullscreenAdsManager manager = new FullscreenAdsManager(activity, format, adUnitId);
        manager.setListener(listener);
        manager.loadAd();
        // Only the first callback is awaited, so a failed load returns with just the failure
        // recorded and is never shown.
        await(() -> !listener.calls.isEmpty());
        if (listener.calls.contains("loaded")) {
            manager.showAd(activity);
            await(() -> listener.calls.contains("hidden"));
        }
        return listener;
    }


    @Test
    public void loadsAndShowsAnInterstitial() {
        assertNull(initialize(settings(APP_ID)));
        SdkTestSupport.RecordingListener listener = load(AdsFormat.INTERSTITIAL, "/interstitial/main");
        // impression follows displayed and hidden comes last; no reward callback is expected for
        // an interstitial.
        assertEquals(List.of("loaded", "displayed", "impression", "hidden"), listener.calls);
        // Server events for display, impression and hidden may come after the hidden callback, so
        // the test polls for all three.
        await(() -> eventSent(server, "/interstitial/main", "display") && eventSent(server, "/interstitial/main", "impression")
                && eventSent(server, "/interstitial/main", "hidden"));
    }

    @Test
    public void everyGoogleFullscreenFormatLoadsAndShows() {
        assertNull(initialize(settings(APP_ID)));
        // Each call makes a new manager and listener, so the four lists are independent; only the
        // two rewarded formats put rewarded between impression and hidden.
        assertEquals(List.of("loaded", "displayed", "impression", "hidden"),
                load(AdsFormat.INTERSTITIAL, "/fullscreen/interstitial").calls);
        assertEquals(List.of("loaded", "displayed", "impression", "hidden"),
                load(AdsFormat.APP_OPEN, "/fullscreen/app-open").calls);
        assertEquals(List.of("loaded", "displayed", "impression", "rewarded", "hidden"),
                load(AdsFormat.REWARDED, "/fullscreen/rewarded").calls);
        assertEquals(List.of("loaded", "displayed", "impression", "rewarded", "hidden"),
                load(AdsFormat.REWARDED_INTERSTITIAL, "/fullscreen/rewarded-interstitial").calls);
        // Only the rewarded unit's earned_reward event is awaited on the server.
        await(() -> eventSent(server, "/fullscreen/rewarded", "earned_reward"));
    }

    @Test
    public void showBeforeLoadFailsToDisplay() {
        assertNull(initialize(settings(APP_ID)));
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        FullscreenAdsManager manager = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "/interstitial/main");
        manager.setListener(listener);
        // The assert runs with no await, so showAd before loadAd must deliver displayFailed
        // synchronously.
        manager.showAd(activity);
        assertEquals(List.of("displayFailed"), listener.calls);
    }

    @Test
    public void emptyAdUnitFailsToLoad() {
        assertNull(initialize(settings(APP_ID)));
        // An empty ad unit id ends the load with loadFailed, so the helper never calls showAd.
        assertEquals(List.of("loadFailed"), load(AdsFormat.INTERSTITIAL, "").calls);
    }

    @Test
    public void googleOffGivesNoFillForUnitsNotListedForTheSite() {
        // The settings use another app id instead of APP_ID, and under them the rewarded unit must
        // fail to load.
        assertNull(initialize(settings("nogam001")));
        SdkTestSupport.RecordingListener listener = load(AdsFormat.REWARDED, "/fullscreen/rewarded");
        assertEquals(List.of("loadFailed"), listener.calls);
        // The errors are compared by message, because a freshly created no-fill error is a
        // different object.
        assertEquals(AdsError.createAdNotFillError().getErrorMessage(), listener.error.getErrorMessage());
    }
}
