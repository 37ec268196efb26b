// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class AppOpenAd extends StandInAds.FullScreen {

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AppOpenAdLoadCallback callback) {
        StandInAds.load(adUnitId, callback, AppOpenAd::new);
    }

    /**
     * Displays nothing, unlike the library; it only posts the content callbacks.
     */
    public void show(Activity activity) {
        showAd(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
