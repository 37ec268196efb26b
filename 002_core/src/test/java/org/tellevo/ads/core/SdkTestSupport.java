package org.tellevo.ads.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.listener.AdsListener;
import org.tellevo.ads.core.listener.OnInitializationListener;
import org.tellevo.ads.stubs.AdServerStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared test plumbing: the ad-server stand-in and a fresh SDK for each test, and waiting on the
 * main looper while the SDK's background threads work.
 */
public abstract class SdkTestSupport {

    public static final String APP_ID = "demo0001";

    protected AdServerStandIn server;

    @Before
    public void startServerWithFreshSdk() throws Exception {
        server = startServer();
        resetSdk();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the ad-server stand-in, points the SDK at it, and gives the app the signing
     * certificate that an installed app always has.
     */
    private static AdServerStandIn startServer() throws Exception {
        // Robolectric's package info has no signing certificate by default. It is set here so that
        // code reading the app's signature finds one.
        PackageInfo app = shadowOf(context().getPackageManager())
                .getInternalMutablePackageInfo(context().getPackageName());
        app.signingInfo = new SigningInfo(3, Collections.singletonList(new Signature("0a1b2c3d")),
                Collections.emptyList(), null);
        AdServerStandIn server = AdServerStandIn.start();
        System.setProperty("wgt.bid.server", server.getUrl());
        System.setProperty("wgt.event.server", server.getUrl());
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the process-wide SDK so that the next getInstance starts from scratch. */
    public static void resetSdk() throws Exception {
        // Reflects on the private static field "instance". If that field is renamed, every test
        // fails in setup with NoSuchFieldException.
        Field instance = AdsSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
    }

    public static AdsSdkSettings settings(String appId) {
        AdsSdkSettings settings = new AdsSdkSettings();
        settings.setAppId(appId);
        settings.setAppKey("demo-key");
        settings.setApiName("Demo");
        return settings;
    }

    /** Starts the SDK and waits for the listener; returns null on success, else the error. */
    public static AdsError initialize(AdsSdkSettings settings) {
        Outcome outcome = new Outcome();
        AdsSdk.getInstance(context()).initialize(settings, outcome);
        await(() -> outcome.done);
        return outcome.error;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper's clock, which awaitWithClock may move
        // faster.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            // Idling runs the tasks that background threads posted to the main looper, which is
            // where the SDK's callbacks arrive. The sleep gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One more idle runs tasks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like await, but moves the main looper's clock by a step each round, so timers fire. */
    public static void awaitWithClock(Duration step, BooleanSupplier condition) {
        await(() -> {
            // The clock moves by one step on every poll. With 100 ms steps, a 500 ms timer fires
            // on about the fifth poll.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.getAsBoolean();
        });
    }

    /** The events the stand-in received, in order. */
    public static List<JSONObject> events(AdServerStandIn server) {
        List<JSONObject> events = new ArrayList<>();
        // Each event is parsed as JSON. A body that is not JSON fails the test instead of being
        // skipped.
        for (String body : server.getEvents()) {
            try {
                events.add(new JSONObject(body));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return events;
    }

    /** Whether the stand-in received an event of that name for that ad unit. */
    public static boolean eventSent(AdServerStandIn server, String adUnitId, String name) {
        // optString returns an empty string for a missing key. An event without adunit_id or
        // event_name therefore never matches.
        return events(server).stream().anyMatch(event -> adUnitId.equals(event.optString("adunit_id"))
                && name.equals(event.optString("event_name")));
    }

    /** Records the AdsListener callbacks by name, in order. */
    public static final class RecordingListener implements AdsListener {
        /**
         * Callbacks and the test's polling may run on different threads. A copy-on-write list lets
         * reads and iteration happen while callbacks add to it.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public volatile AdsError error;

        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdLoadFailed(AdsError error) {
            // Only the latest failure is kept. A later failure replaces an earlier error.
            this.error = error;
            calls.add("loadFailed");
        }

        @Override
        public void onAdDisplayed() {
            calls.add("displayed");
        }

        @Override
        public void onAdDisplayFailed(AdsError error) {
            this.error = error;
            calls.add("displayFailed");
        }

        @Override
        public void onAdImpression() {
            calls.add("impression");
        }

        @Override
        public void onAdClicked() {
            calls.add("clicked");
        }

        @Override
        public void onAdHidden() {
            calls.add("hidden");
        }

        @Override
        public void onAdUserRewarded() {
            calls.add("rewarded");
        }
    }

    static final class Outcome implements OnInitializationListener {
        volatile boolean done;
        volatile boolean onMainThread;
        volatile AdsError error;

        @Override
        public void onInitializeSuccess() {
            // Records whether success was delivered on the main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onInitializeFailed(AdsError error) {
            this.error = error;
            done = true;
        }
    }
}
