/*
 * Loads a full-screen Ad Manager interstitial. The shared loadAd in AdManagerRequestLoader runs
 * the prebid step first and then calls loadAdWithRequest. That method passes the prepared request
 * to the SDK's static AdManagerInterstitialAd.load. The loader keeps no ad object: each success
 * gives the callback a new GoogleInterstitialWrapper, and each failure gives it an AdsError built
 * from the SDK message.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdLoadCallback;
import org.tellevo.ads.core.internal.GoogleInterstitialWrapper;

public final class AdManagerInterstitialLoader extends AdManagerRequestLoader {

    public AdManagerInterstitialLoader(Context context,
                                       AdsChannel adsChannel,
                                       AdsFormat adsFormat,
                                       String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    @Override
    protected void loadAdWithRequest(AdManagerAdRequest request, AdLoadCallback listener) {
        // Loads with the application context held by BaseAdsLoader rather than with the context
        // given to the constructor.
        AdManagerInterstitialAd.load(getAppContext(), getAdUnitId(), request,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd adManagerInterstitialAd) {
                        logAd("onAdLoaded: " + adManagerInterstitialAd);
                        // The wrapper records this loader's channel, format and ad unit id
                        // alongside the loaded interstitial.
                        GoogleInterstitialWrapper adWrapper = new GoogleInterstitialWrapper(
                                getAdsChannel(), getAdsFormat(), getAdUnitId(), adManagerInterstitialAd);
                        listener.onAdLoaded(adWrapper);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        logAd("onAdFailedToLoad: " + loadAdError.getMessage());
                        // Only the message of the LoadAdError is kept.
                        listener.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
                    }
                });
    }
}
