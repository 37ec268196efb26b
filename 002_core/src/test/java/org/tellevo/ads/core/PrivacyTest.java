/*
 * Checks that privacy choices stored through AdsPrivacySettings are kept, are applied to the
 * Google Mobile Ads request configuration when the SDK starts, and that the age restriction also
 * reaches the bid request as a COPPA flag. A second case checks that rejected content ratings
 * leave the last accepted one in place. The settings are written before initialize because the
 * assertions read what start applied.
 */
package org.tellevo.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.tellevo.ads.core.SdkTestSupport.APP_ID;
import static org.tellevo.ads.core.SdkTestSupport.context;
import static org.tellevo.ads.core.SdkTestSupport.initialize;
import static org.tellevo.ads.core.SdkTestSupport.settings;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tellevo.ads.core.loader.AdsMediaLoader;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends SdkTestSupport {

    @Test
    public void settingsAreKeptAndApplied() throws Exception {
        AdsPrivacySettings.setHasUserConsent(context(), false);
        AdsPrivacySettings.setDoNotSell(context(), true);
        AdsPrivacySettings.setIsAgeRestrictedUser(context(), true);
        AdsPrivacySettings.setPersonalizedAd(context(), false);
        AdsPrivacySettings.setMaxAdContentRating(context(), "T");
        assertFalse(AdsPrivacySettings.hasUserConsent(context()));
        assertTrue(AdsPrivacySettings.isDoNotSell(context()));
        assertTrue(AdsPrivacySettings.isAgeRestrictedUser(context()));

        // initialize returns null on success, and it waits for the listener, so start has finished
        // before the Mobile Ads configuration is read.
        assertNull(initialize(settings(APP_ID)));
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        // The single age-restricted flag drives two tags: child-directed treatment and under age
        // of consent.
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                configuration.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE,
                configuration.getTagForUnderAgeOfConsent());
        // setPersonalizedAd(false) shows up as the DISABLED personalization state.
        assertEquals(RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED,
                configuration.getPublisherPrivacyPersonalizationState());
        assertEquals("T", configuration.getMaxAdContentRating());

        // COPPA also goes with the bid request.
        AdsMediaLoader loader = new AdsMediaLoader(context(), "https://ads.example/tag?iu=/video/preroll");
        // A one-element array gives the lambda a slot it can write, since a lambda may only
        // capture effectively final locals.
        boolean[] done = new boolean[1];
        loader.setLoadCallback(targeting -> done[0] = true);
        loader.loadAd();
        // await idles the main looper until the callback fires, so the bid request has reached the
        // server before its first entry is read.
        SdkTestSupport.await(() -> done[0]);
        JSONObject bidRequest = new JSONObject(server.getBidRequests().get(0));
        // The value 1 follows from setIsAgeRestrictedUser(true) above.
        assertEquals(1, bidRequest.getJSONObject("regs").getInt("coppa"));
    }

    @Test
    public void ratingOutsideTheAllowedSetIsIgnored() {
        // "PG" is accepted. The later "R" and null are both rejected, so the assertion below still
        // sees "PG" after start.
        AdsPrivacySettings.setMaxAdContentRating(context(), "PG");
        AdsPrivacySettings.setMaxAdContentRating(context(), "R");
        AdsPrivacySettings.setMaxAdContentRating(context(), null);

        assertNull(initialize(settings(APP_ID)));
        assertEquals("PG", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }
}
