/*
 * Loads a rewarded interstitial ad with the Ad Manager request supplied by the inherited
 * AdManagerRequestLoader flow, and reports the result to an AdLoadCallback.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdLoadCallback;
import org.tellevo.ads.core.internal.GoogleRewardedInterstitialAd;

public final class RewardedInterstitialLoader extends AdManagerRequestLoader {

    public RewardedInterstitialLoader(final Context context,
                                      final AdsChannel adsChannel,
                                      final AdsFormat format,
                                      final String adUnitId) {
        super(context, adsChannel, format, adUnitId);
    }

    /**
     * Called with the request the base class has prepared. The SDK's load callback delivers either
     * the loaded ad or a failure. A loaded ad is wrapped as GoogleRewardedInterstitialAd with this
     * loader's format, channel and unit id. A failure's SDK message becomes a Google ad error.
     */
    @Override
    protected void loadAdWithRequest(AdManagerAdRequest request, AdLoadCallback callback) {
        RewardedInterstitialAd.load(getAppContext(), getAdUnitId(), request, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                logAd("onAdFailedToLoad: " + loadAdError.getMessage());
                callback.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd interstitialAd) {
                logAd("onAdLoaded: " + interstitialAd);
                callback.onAdLoaded(new GoogleRewardedInterstitialAd(getAdsFormat(), getAdsChannel(), getAdUnitId(), interstitialAd));
            }
        });

    }
}
