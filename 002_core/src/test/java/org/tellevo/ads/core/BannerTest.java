/*
 * Robolectric tests for BannerAdsManager against the server from SdkTestSupport. Each test builds
 * a banner on a fresh activity whose content view is a FrameLayout; the display callback records
 * every view it receives and puts it in that container, and a RecordingListener collects callback
 * names in arrival order. The tests cover a full load, display, click and lifecycle run, a second
 * load that reuses the same view, and a load made without initialize.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.await;
import static org.tellevo.ads.core.SdkTestSupport.eventSent;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.core.manager.banner.BannerAdsManager;
import org.tellevo.ads.core.manager.banner.BannerSize;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends SdkTestSupport {

    private Activity activity;
    private FrameLayout container;
    private final List<View> displayed = new ArrayList<>();
    /**
     * The asserts compare whole lists, so a duplicate or an extra callback makes them fail.
     */
    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private BannerAdsManager banner() {
        BannerAdsManager banner = new BannerAdsManager(activity, "/banner/home", BannerSize.BANNER, adView -> {
            displayed.add(adView);
            // Like an app that keeps its slot: a reloaded banner is already in it.
            if (adView.getParent() == null) {
                container.addView(adView);
            }
        });
        banner.setListener(listener);
        return banner;
    }


    @Test
    public void loadsDisplaysAndClicksABanner() throws Exception {
        // The test needs initialize to return null before any load.
        assertNull(initialize(settings(APP_ID)));
        BannerAdsManager banner = banner();
        banner.loadAd();
        // Loading is asynchronous, so the test waits on the listener instead of checking right
        // after loadAd.
        await(() -> listener.calls.contains("displayed"));

        assertEquals(List.of("loaded", "displayed"), listener.calls);
        // The first displayed view is cast to AdManagerAdView, so this banner must come through
        // the Google Mobile Ads path.
        AdManagerAdView view = (AdManagerAdView) displayed.get(0);
        assertSame(container, view.getParent());
        // The best bid's targeting went into the Google request, and the bid request carried the
        // ad, app, device and regs.
        assertEquals("1.20", view.getLastRequest().getCustomTargeting().getString("hb_pb"));
        // The first recorded bid request body is parsed; its ad id must equal the ad unit path
        // given to the manager.
        JSONObject bidRequest = new JSONObject(server.getBidRequests().get(0));
        assertEquals("/banner/home", bidRequest.getJSONObject("ad").getString("id"));
        for (String part : new String[]{"app", "device", "regs"}) {
            assertTrue(part, bidRequest.has(part));
        }
        // The stand-in's advertising id does not limit ad tracking.
        assertTrue(ModuleManager.getInstance().getService(IDeviceInfoService.class).isGoogleAdTrackingEnabled());
        assertEquals(0, bidRequest.getJSONObject("device").getInt("lmt"));
        // Display and impression events may reach the server after the displayed callback, so the
        // test polls for both.
        await(() -> eventSent(server, "/banner/home", "display") && eventSent(server, "/banner/home", "impression"));

        // The listener callback and the server click event arrive separately, so each gets its own
        // wait.
        view.performClick();
        await(() -> listener.calls.contains("clicked"));
        await(() -> eventSent(server, "/banner/home", "click"));

        // Pause, resume and destroy are checked on the same view in this order; destroy comes last
        // because the view is not used after it.
        banner.pause();
        assertTrue(view.isPaused());
        banner.resume();
        assertTrue(!view.isPaused());
        banner.destroy();
        assertTrue(view.isDestroyed());
    }

    @Test
    public void loadsAgainAfterDisplay() {
        assertNull(initialize(settings(APP_ID)));
        BannerAdsManager banner = banner();
        banner.loadAd();
        await(() -> listener.calls.contains("displayed"));

        banner.loadAd();
        // The second load adds two more callbacks, so a total of four means the reload has
        // finished.
        await(() -> listener.calls.size() == 4);
        assertEquals(List.of("loaded", "displayed", "loaded", "displayed"), listener.calls);
        // Both displays handed over the same view object, which is why the callback checks
        // getParent before adding it.
        assertSame(displayed.get(0), displayed.get(1));
        // Each load's display and impression reached the ad server.
        await(() -> SdkTestSupport.events(server).stream().map(event -> event.optString("event_name"))
                .filter(name -> name.equals("display") || name.equals("impression")).count() == 4);
    }

    @Test
    public void loadBeforeStartFails() {
        // Neither this test nor setUp calls initialize, so the load must end with a single
        // loadFailed.
        banner().loadAd();
        // The test waits for the first callback only, so a second callback fails the assert only
        // if it arrived before the assert runs.
        await(() -> !listener.calls.isEmpty());
        assertEquals(List.of("loadFailed"), listener.calls);
    }
}
