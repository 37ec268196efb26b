/*
 * Covers SDK start: success against the test server with the callback on the main thread and
 * Mobile Ads initialized, rejection of bad settings, default answers from config queries before
 * any config exists, a restart after failure, and a start with the network down after an earlier
 * success. resetSdk clears the process-wide instance between attempts, so each initialize works on
 * a new SDK.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.context;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {

    @Test
    public void startsAgainstTheAdServer() {
        // The rating is set before start so it can be checked again after the debugger is toggled.
        AdsPrivacySettings.setMaxAdContentRating(context(), "PG");
        SdkTestSupport.Outcome outcome = new SdkTestSupport.Outcome();
        AdsSdk sdk = AdsSdk.getInstance(context());
        sdk.initialize(settings(APP_ID), outcome);
        SdkTestSupport.await(() -> outcome.done);

        assertNull(outcome.error);
        // onInitializeSuccess compared its looper with the main looper when it ran.
        assertTrue(outcome.onMainThread);
        assertTrue(sdk.isInitialized());
        assertEquals(APP_ID, sdk.getAppId());
        // Starting the SDK also initializes Mobile Ads.
        assertTrue(MobileAds.isInitialized());

        sdk.setMuted(true);
        assertTrue(MobileAds.isAppMuted());

        // The debugger marks this device as a test device and keeps the privacy tags set at start.
        sdk.setDebuggerEnabled(true);
        // Turning the debugger on adds exactly one test device id, and the rating set at start
        // survives the change.
        assertEquals(1, MobileAds.getRequestConfiguration().getTestDeviceIds().size());
        assertEquals("PG", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        sdk.setDebuggerEnabled(false);
        // Turning it off removes the id and keeps the rating.
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().isEmpty());
        assertEquals("PG", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void blankAppIdThrows() {
        // A blank id throws from initialize itself, so no listener is needed and null is passed.
        assertThrows(IllegalArgumentException.class,
                () -> AdsSdk.getInstance(context()).initialize(settings(" "), null));
    }

    @Test
    public void invalidSettingsOrUnknownAppFail() throws Exception {
        // "demo001" has seven characters against eight in APP_ID. The other cases are an empty
        // key, a blank name and an app the server does not know.
        AdsSdkSettings shortId = settings("demo001");
        AdsSdkSettings noKey = settings(APP_ID);
        noKey.setAppKey("");
        AdsSdkSettings noName = settings(APP_ID);
        noName.setApiName(" ");
        AdsSdkSettings unknown = settings("nope0001");
        for (AdsSdkSettings failing : new AdsSdkSettings[]{shortId, noKey, noName, unknown}) {
            // Resetting first means each attempt runs on a new instance, not on what the previous
            // failure left behind.
            SdkTestSupport.resetSdk();
            // The settings' toString serves as the failure message, naming the case that passed.
            assertNotNull(failing.toString(), initialize(failing));
            assertFalse(AdsSdk.getInstance(context()).isInitialized());
        }

        // With no config yet, the config queries give their defaults and an ad can still be made.
        IConfigService config = ModuleManager.getInstance().getService(IConfigService.class);
        // Without config, the string queries return "" and the countdown returns 0.
        assertEquals("", config.getSiteDomain(AdsFormat.INTERSTITIAL_H5));
        assertEquals("", config.getSiteDomain(AdsFormat.INTERSTITIAL));
        assertEquals("", config.getAdOrderId());
        assertEquals("", config.getAdUnitInfo(AdsFormat.INTERSTITIAL, "site-interstitial"));
        assertEquals(0, config.getAdCountdownTime(AdsFormat.REWARDED));
        SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
        FullscreenAdsManager manager = new FullscreenAdsManager(context(), AdsFormat.INTERSTITIAL, "site-interstitial");
        manager.setListener(listener);
        manager.loadAd();
        // The failure arrives before loadAd returns, so no await is needed.
        assertEquals(List.of("loadFailed"), listener.calls);

        // The failed SDK can be started again.
        assertNull(initialize(settings(APP_ID)));
        assertTrue(AdsSdk.getInstance(context()).isInitialized());
    }

    @Test
    public void networkFailureWithSavedConfigSucceeds() throws Exception {
        // This start fetches config from the server while it is reachable.
        assertNull(initialize(settings(APP_ID)));

        // Resetting drops only the in-memory SDK. The second start, with the server down, still
        // succeeds, which relies on the config saved by the first start.
        SdkTestSupport.resetSdk();
        server.setAvailable(false);
        assertNull(initialize(settings(APP_ID)));
        assertTrue(AdsSdk.getInstance(context()).isInitialized());
    }
}
