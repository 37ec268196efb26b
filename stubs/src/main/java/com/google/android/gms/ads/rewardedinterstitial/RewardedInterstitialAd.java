// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class RewardedInterstitialAd extends StandInAds.FullScreen {

    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * This stub ignores context and request; the SDK loads using the request.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        StandInAds.load(adUnitId, callback, RewardedInterstitialAd::new);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showAd(activity, rewardListener);
    }
}
