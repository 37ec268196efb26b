/*
 * Loads an Ad Manager banner at a size the caller gives, in two stages. First, requestAd from
 * PrebidRequestLoader asks for a header bid and returns an ad request holding any winning
 * targeting. Then loadAdView loads that request into an AdManagerAdView, which is held only
 * through a weak reference and reused while it is still reachable. The caller's AdLoadCallback
 * gets either a GoogleBannerWrapper around the view or an AdsError.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.AdLoadCallback;
import org.tellevo.ads.core.internal.GoogleBannerWrapper;

public final class AdManagerBannerLoader extends PrebidRequestLoader {
    /**
     * Weak, so the loader does not keep the caller's context alive; the banner view is built from
     * this context, not from the application context held by the base class.
     */
    private final WeakReference<Context> contextRef;
    private WeakReference<AdManagerAdView> bannerViewRef = new WeakReference<>(null);

    public AdManagerBannerLoader(Context context,
                                 AdsChannel adsChannel,
                                 AdsFormat adsFormat,
                                 String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
        contextRef = new WeakReference<>(context);
    }

    private void loadAdView(AdManagerAdRequest request, AdSize adSize, AdLoadCallback listener) {
        Context context = contextRef.get();
        // If the context has been collected, the load ends with a context error and no view is
        // created.
        if (context == null) {
            listener.onAdLoadFailed(AdsError.createContextError());
            return;
        }

        AdManagerAdView adView = bannerViewRef.get();
        // A cleared or missing view is rebuilt. A reused view keeps any size change from when it
        // was first created; its listener is set again on each load, since the loaded banner
        // wrapper replaces it.
        if (adView == null) {
            adView = createAdView(context, adSize);
            bannerViewRef = new WeakReference<>(adView);
        }
        setLoadListener(adView, listener);
        adView.loadAd(request);
    }

    private AdManagerAdView createAdView(Context context, AdSize adSize) {
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(getAdUnitId());
        adView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(isAdMuted())
                .build());
        return adView;
    }

    private void setLoadListener(AdManagerAdView adView, AdLoadCallback listener) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logAd("onAdLoaded: " + adView);
                // Each successful load builds a new wrapper around the same reused view.
                GoogleBannerWrapper adWrapper = new GoogleBannerWrapper(
                        getAdsChannel(), getAdsFormat(), getAdUnitId(), adView);
                listener.onAdLoaded(adWrapper);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                logAd("onAdFailedToLoad: " + loadAdError.getMessage());
                // Only the SDK's error message is carried into the AdsError.
                listener.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
            }
        });
    }

    public void loadAd(int adWidth, int adHeight, AdLoadCallback listener) {
        logAd(String.format(Locale.ENGLISH, "start request ad width=%d height=%d ...", adWidth, adHeight));
        // Example: loadAd(320, 50, cb) asks the prebid server for 320x50, then loads the returned
        // request with AdSize(320, 50); each path in requestAd hands back a request, so the ad
        // server load runs even without a bid, and the bid JSON is not used here.
        requestAd(adWidth, adHeight, (request, jsonObject) -> {
            logAd("start request ad manager...");
            loadAdView(request, new AdSize(adWidth, adHeight), listener);
        });
    }
}
