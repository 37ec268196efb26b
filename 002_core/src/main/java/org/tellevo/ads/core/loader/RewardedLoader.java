/*
 * Loads a rewarded ad through the Google SDK using the request that the inherited
 * AdManagerRequestLoader prepares, and forwards success or failure to an AdLoadCallback.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdLoadCallback;
import org.tellevo.ads.core.internal.GoogleRewardedAd;

public final class RewardedLoader extends AdManagerRequestLoader {

    public RewardedLoader(final Context context,
                          final AdsChannel adsChannel,
                          final AdsFormat format,
                          final String adUnitId) {
        super(context, adsChannel, format, adUnitId);
    }

    /**
     * Invoked by the base class with its built request. A loaded RewardedAd is wrapped in
     * GoogleRewardedAd with this loader's channel, format and unit id. A load error's message is
     * turned into a Google ad error for callback.
     */
    @Override
    protected void loadAdWithRequest(AdManagerAdRequest request, AdLoadCallback callback) {
        RewardedAd.load(getAppContext(), getAdUnitId(), request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                logAd("onAdLoaded: " + rewardedAd);
                callback.onAdLoaded(new GoogleRewardedAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), rewardedAd));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                logAd("onAdFailedToLoad: " + loadAdError.getMessage());
                callback.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
            }
        });
    }
}
