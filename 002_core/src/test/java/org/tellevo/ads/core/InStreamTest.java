/*
 * Robolectric tests for AdsMediaLoader, which takes a video ad tag URL and hands the best bid's
 * targeting, or null, to its load callback. The load helper runs one loader to completion. The
 * tests check the returned targeting, the fields the bid request takes from the tag's query,
 * loading under a locale with other digits, and the tags that complete without a bid.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.await;
import static org.tellevo.ads.core.SdkTestSupport.context;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.loader.AdsMediaLoader;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InStreamTest extends SdkTestSupport {

    @Before
    public void setUp() throws Exception {
        assertNull(initialize(settings(APP_ID)));
    }

    /**
     * Written by the callback and read by the waiting test thread, hence volatile; done is written
     * after targeting, so a reader that sees done also sees targeting.
     */
    private static final class Result {
        volatile boolean done;
        volatile Map<String, Object> targeting;
    }

    private static Result load(String adTagUrl) {
        Result result = new Result();
        AdsMediaLoader loader = new AdsMediaLoader(context(), adTagUrl);
        loader.setLoadCallback(targeting -> {
            result.targeting = targeting;
            result.done = true;
        });
        loader.loadAd();
        // The helper returns only once the callback has run, whether targeting is a map or null.
        await(() -> result.done);
        return result;
    }

    @Test
    public void handsBackTheBestBidsTargeting() throws Exception {
        // The tag's iu names the ad unit; sz, cust and cust_params go into ad.ext, with
        // cust_params percent-decoded once and kept whole.
        Result result = load("https://ads.example/gampad/ads?iu=/video/preroll&sz=640x480&cust=sports"
                + "&cust_params=section%3Dnews%26tier%3D1");
        assertEquals("3.00", result.targeting.get("hb_pb"));
        assertEquals("cache-5", result.targeting.get("hb_cache_id"));

        JSONObject ad = new JSONObject(server.getBidRequests().get(0)).getJSONObject("ad");
        assertEquals(6, ad.getInt("type"));
        assertEquals("640x480", ad.getJSONObject("ext").getString("sz"));
        assertEquals("sports", ad.getJSONObject("ext").getString("cust"));
        assertEquals("section=news&tier=1", ad.getJSONObject("ext").getString("cust_params"));
        // tier, which occurs only inside cust_params, and iu itself must not become ext keys.
        assertFalse(ad.getJSONObject("ext").has("tier"));
        assertFalse(ad.getJSONObject("ext").has("iu"));
        // The format's label must map back to IN_STREAM through formatFromName.
        assertSame(AdsFormat.IN_STREAM, AdsFormat.formatFromName(AdsFormat.IN_STREAM.getLabel()));
    }

    @Test
    public void reachesTheServerInALocaleWithOtherDigits() {
        // Arabic writes the ad server's port in its own digits.
        Locale.setDefault(new Locale("ar", "EG"));
        // The load must still succeed under this locale; finally restores Locale.US so the change
        // does not leak into later tests.
        try {
            assertEquals("3.00", load("https://ads.example/gampad/ads?iu=/video/preroll").targeting.get("hb_pb"));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void blankTagTagWithoutUnitOrNoBidCompleteWithNull() {
        // An empty tag, a tag without iu and a unit that gets no bid must each complete with null
        // targeting.
        assertNull(load("").targeting);
        assertNull(load("https://ads.example/gampad/ads?sz=640x480").targeting);
        assertNull(load("https://ads.example/gampad/ads?iu=/video/unknown").targeting);
        // Exactly one bid request was recorded, so the empty and unit-less tags finish without
        // sending one.
        assertEquals(1, server.getBidRequests().size());
    }
}
