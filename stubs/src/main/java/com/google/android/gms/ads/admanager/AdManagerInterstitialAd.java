// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.StandInAds;

public class AdManagerInterstitialAd extends StandInAds.FullScreen {

    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        // The request is ignored here, though the SDK sends it with the load.
        StandInAds.load(adUnitId, callback, AdManagerInterstitialAd::new);
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
