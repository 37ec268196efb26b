package org.tellevo.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.AdsSdk;
import org.tellevo.ads.core.AdsSdkSettings;
import org.tellevo.ads.core.listener.AdsListener;
import org.tellevo.ads.core.listener.OnInitializationListener;
import org.tellevo.ads.core.manager.banner.BannerAdsManager;
import org.tellevo.ads.core.manager.banner.BannerSize;
import org.tellevo.ads.core.manager.fullscreen.FullscreenAdsManager;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;
import org.tellevo.ads.core.manager.nativead.NativeAdsManager;
import org.tellevo.ads.stubs.AdServerStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A host app's use of the SDK. Robolectric is the host here, so main runs the app as a Robolectric
 * run; the ad-server stand-in plays the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    public static void main(String[] args) {
        // Robolectric reads this when its runner starts, so it must be set before runClasses;
        // false makes Robolectric instrument the Android jars itself instead of using
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ExampleApp.class);
        result.getFailures().forEach(failure -> System.out.println("Example failed: " + failure.getTrace()));
        // The exit code tells a calling script the outcome: 0 when the test passed, 1 on any
        // failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdServerStandIn.start();
        System.setProperty("wgt.bid.server", server.getUrl());
        System.setProperty("wgt.event.server", server.getUrl());
        System.out.println("Ad server stand-in at " + server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        // An installed app always has a signing certificate; Robolectric's package has none.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The certificate is written into Robolectric's mutable package info, so later
        // package-manager lookups for this app return a signature.
        info.signingInfo = new SigningInfo(3, Collections.singletonList(new Signature("0a1b2c3d")),
                Collections.emptyList(), null);

        AdsSdkSettings settings = new AdsSdkSettings();
        settings.setAppId("demo0001");
        settings.setAppKey("demo-key");
        settings.setApiName("Example");
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must still flip the flag.
        boolean[] started = new boolean[1];
        AdsSdk.getInstance(app).initialize(settings, new OnInitializationListener() {
            @Override
            public void onInitializeSuccess() {
                System.out.println("SDK started: appId=" + AdsSdk.getInstance(app).getAppId()
                        + ", initialized=" + AdsSdk.getInstance(app).isInitialized());
                started[0] = true;
            }

            @Override
            public void onInitializeFailed(AdsError error) {
                System.out.println("SDK start failed: " + error.getErrorMessage());
                // Failure also ends the wait, so the run goes on to load ads even when
                // initialization failed and only the printed line tells the two apart.
                started[0] = true;
            }
        });
        // The wait drains the main looper so callbacks posted there can run; after 15 seconds it
        // returns anyway.
        loopUntil(() -> started[0]);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bannerSlot = new FrameLayout(activity);
        activity.setContentView(bannerSlot);
        PrintingListener bannerListener = new PrintingListener("banner");
        // Each display call clears the slot before adding the new view, so the slot holds only the
        // latest ad view.
        BannerAdsManager banner = new BannerAdsManager(activity, "/banner/home", BannerSize.BANNER, adView -> {
            System.out.println("banner: displayBanner(" + adView.getClass().getSimpleName() + ")");
            bannerSlot.removeAllViews();
            bannerSlot.addView(adView);
        });
        banner.setListener(bannerListener);
        banner.loadAd();
        // This waits for onAdDisplayed in particular, not just for any callback as the later steps
        // do.
        loopUntil(() -> bannerListener.calls.contains("onAdDisplayed"));

        PrintingListener interstitialListener = new PrintingListener("interstitial");
        FullscreenAdsManager interstitial = new FullscreenAdsManager(activity, AdsFormat.INTERSTITIAL, "/interstitial/main");
        interstitial.setListener(interstitialListener);
        interstitial.loadAd();
        // Any first callback, success or failure, ends this wait, and showAd is called either way.
        loopUntil(() -> !interstitialListener.calls.isEmpty());
        interstitial.showAd(activity);
        // onAdHidden marks the end of the show, so the native step starts only after the
        // interstitial is gone.
        loopUntil(() -> interstitialListener.calls.contains("onAdHidden"));

        PrintingListener nativeListener = new PrintingListener("native");
        NativeAdsManager nativeAds = new NativeAdsManager(activity, "/native/google");
        nativeAds.setListener(nativeListener);
        nativeAds.loadAd();
        loopUntil(() -> !nativeListener.calls.isEmpty());
        BeesNativeAd ad = nativeAds.getNativeAd();
        System.out.println("native: title=" + ad.getTitle() + ", body=" + ad.getBody()
                + ", advertiser=" + ad.getAdvertiser() + ", callToAction=" + ad.getCallToAction()
                + ", starRating=" + ad.getStarRating());
        FrameLayout nativeSlot = new FrameLayout(activity);
        // Putting the native slot inside the attached banner slot attaches it to the window too.
        bannerSlot.addView(nativeSlot);
        nativeAds.showAd(nativeSlot, new BeesNativeViewBinder(new LinearLayout(activity)) {
            @Override
            public void renderAdView(ViewGroup root) {
                TextView title = new TextView(activity);
                title.setText(ad.getTitle());
                root.addView(title);
                // Registering the view after adding it to root hands the binder the title it
                // created.
                setTitleView(title);
            }
        });
        // The run waits for the native impression before it destroys the ad and then stops the
        // server.
        loopUntil(() -> nativeListener.calls.contains("onAdImpression"));
        nativeAds.destroy();
        server.stop();
    }

    /** Prints each callback an ad reports. */
    private static final class PrintingListener implements AdsListener {
        private final String name;
        /**
         * Package-private so the wait conditions in run can read which callbacks have arrived, in
         * arrival order.
         */
        final List<String> calls = new ArrayList<>();

        PrintingListener(String name) {
            this.name = name;
        }

        private void print(String call) {
            calls.add(call);
            System.out.println(name + ": " + call);
        }

        @Override
        public void onAdLoaded() {
            print("onAdLoaded");
        }

        @Override
        public void onAdLoadFailed(AdsError error) {
            print("onAdLoadFailed " + error.getErrorMessage());
        }

        @Override
        public void onAdDisplayed() {
            print("onAdDisplayed");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            print("onAdDisplayFailed " + error.getErrorMessage());
        }

        @Override
        public void onAdImpression() {
            print("onAdImpression");
        }

        @Override
        public void onAdClicked() {
            print("onAdClicked");
        }

        @Override
        public void onAdHidden() {
            print("onAdHidden");
        }

        @Override
        public void onAdUserRewarded() {
            print("onAdUserRewarded");
        }
    }

    /** Runs the main looper, as an app's main thread would, until the condition holds. */
    private static void loopUntil(BooleanSupplier condition) throws InterruptedException {
        // Fifteen seconds from now; on timeout the method just returns without throwing, leaving
        // the caller to carry on.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle() runs every task already due on the main looper, including callbacks posted
            // from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
