/*
 * Robolectric tests for the event service and crash reporting, run after a successful initialize
 * against SdkTestSupport's server. They check three things: events added in turn reach the server
 * in that order with app and device fields; an event added while the server is down is delivered
 * once it comes back; and an uncaught exception is reported as a crash event while still being
 * passed to the handler installed before initialize.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IEventService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTest extends SdkTestSupport {

    private final List<Throwable> handedOn = new ArrayList<>();
    /**
     * The JVM-wide handler that was in place before the test, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is installed before initialize, so any handler the SDK sets up
        // afterwards must pass the crash on for handedOn to fill.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        assertNull(initialize(settings(APP_ID)));
    }

    @After
    public void tearDown() {
        // Restores the process-wide default so later tests in the same JVM neither record into
        // this list nor keep the SDK's handler.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /**
     * Keeps only the recorded events whose field key equals value; optString reads a missing field
     * as empty, so such events are dropped.
     */
    private List<JSONObject> eventsNamed(String key, String value) {
        List<JSONObject> events = SdkTestSupport.events(server);
        events.removeIf(event -> !value.equals(event.optString(key)));
        return events;
    }

    private static IEventService eventService() {
        // The service is looked up through ModuleManager, so it depends on the initialize done in
        // setUp.
        return ModuleManager.getInstance().getService(IEventService.class);
    }

    @Test
    public void eventsReachTheServerInOrderWithAppAndDeviceFields() throws Exception {
        eventService().addEvent(AdsEvent.buildAdDisplayEvent(AdsChannel.GOOGLE, AdsFormat.BANNER, "/events/a"));
        eventService().addEvent(AdsEvent.buildAdImpressionEvent(AdsChannel.GOOGLE, AdsFormat.BANNER, "/events/a"));
        eventService().addEvent(AdsEvent.buildAdClickEvent(AdsChannel.GOOGLE, AdsFormat.BANNER, "/events/a"));
        // The wait uses >= 3 rather than == 3 so it still ends if duplicates arrive; the size
        // assert that follows catches them.
        SdkTestSupport.await(() -> eventsNamed("adunit_id", "/events/a").size() >= 3);

        List<JSONObject> events = eventsNamed("adunit_id", "/events/a");
        assertEquals(3, events.size());
        assertEquals("display", events.get(0).getString("event_name"));
        assertEquals("impression", events.get(1).getString("event_name"));
        assertEquals("click", events.get(2).getString("event_name"));
        assertEquals(APP_ID, events.get(0).getString("app_id"));
        // getString throws if device_id or gaid is missing, so these lines check both presence and
        // non-emptiness.
        assertTrue(events.get(0).getString("device_id").length() > 0);
        assertTrue(events.get(0).getString("gaid").length() > 0);
    }

    @Test
    public void failedSendIsRetried() throws Exception {
        // The server is unavailable while the click is added, and 500 ms of real time give a
        // delivery the chance to be recorded before the empty check.
        server.setAvailable(false);
        eventService().addEvent(AdsEvent.buildAdClickEvent(AdsChannel.GOOGLE, AdsFormat.BANNER, "/events/b"));
        Thread.sleep(500);
        assertTrue(eventsNamed("adunit_id", "/events/b").isEmpty());

        // Once the server is back, the retry must deliver the click exactly once; a duplicate from
        // the failed attempt would make the count 2.
        server.setAvailable(true);
        SdkTestSupport.await(() -> !eventsNamed("adunit_id", "/events/b").isEmpty());
        assertEquals(1, eventsNamed("adunit_id", "/events/b").size());
    }

    @Test
    public void crashIsReportedThenHandedOn() throws Exception {
        IllegalStateException crash = new IllegalStateException("boom in the ad code");
        // The crash is thrown on a new plain thread, so it goes to the default uncaught handler.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join waits until the thread, and the uncaught handler chain running on it, has finished
        // before handedOn is read.
        thread.join();

        // Exactly one throwable, the same object that was thrown, must reach the earlier handler,
        // so it may be neither wrapped, dropped nor passed on twice.
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        // The crash event is sent asynchronously; its extra.reason must contain the exception
        // message.
        SdkTestSupport.await(() -> !eventsNamed("event_name", "crash").isEmpty());
        JSONObject event = eventsNamed("event_name", "crash").get(0);
        assertTrue(event.getJSONObject("extra").getString("reason").contains("boom in the ad code"));
    }
}
