/*
 * Loads an Ad Manager app open ad through the shared prebid-then-load flow of
 * AdManagerRequestLoader. loadAdWithRequest passes the prepared request to the SDK's static
 * AppOpenAd.load with the application context. Each success is wrapped in a new
 * GoogleAppOpenWrapper for the callback; each failure becomes an AdsError that carries only the
 * SDK's message.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdLoadCallback;
import org.tellevo.ads.core.internal.GoogleAppOpenWrapper;

public final class AppOpenAdLoader extends AdManagerRequestLoader {

    public AppOpenAdLoader(Context context, AdsChannel adsChannel, AdsFormat adsFormat, String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    @Override
    protected void loadAdWithRequest(AdManagerAdRequest request, AdLoadCallback listener) {
        AppOpenAd.load(getAppContext(), getAdUnitId(), request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                        logAd("onAdLoaded: " + appOpenAd);
                        // The wrapper records this loader's channel, format and ad unit id
                        // alongside the loaded ad.
                        GoogleAppOpenWrapper adWrapper = new GoogleAppOpenWrapper(
                                getAdsChannel(), getAdsFormat(), getAdUnitId(), appOpenAd);
                        listener.onAdLoaded(adWrapper);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        logAd("onAdFailedToLoad: " + loadAdError.getMessage());
                        listener.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
                    }
                });
    }
}
