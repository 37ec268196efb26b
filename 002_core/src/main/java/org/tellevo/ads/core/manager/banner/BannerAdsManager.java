/*
 * Loads a banner through BannerEventHandler, which reports back through this class as an
 * InternalAdListener. On success the wrapper is stored, the status becomes ready, listeners of the
 * base class are notified, and the banner view is passed to the caller's display callback. pause,
 * resume and destroy forward to the stored wrapper, and destroy also shuts down the loader. A
 * display moves the status back to IDLE, and a click is forwarded; impression, display failure,
 * reward and hidden are ignored.
 */
package org.tellevo.ads.core.manager.banner;

import android.content.Context;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.BannerEventHandler;
import org.tellevo.ads.core.internal.BaseAd;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.internal.GoogleBannerWrapper;
import org.tellevo.ads.core.internal.InternalAdListener;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * BannerAdsManager manages the loading and displaying of banner ads.
 */
public final class BannerAdsManager extends BaseAdsManager implements InternalAdListener {
    public interface BannerDisplayCallback {
        /**
         * Display the banner.
         *
         * @param adView the banner view
         */
        @MainThread
        void displayBanner(@NonNull View adView);
    }

    private final BannerEventHandler adLoader;
    private final BannerDisplayCallback displayCallback;
    /**
     * Null before the first load and after destroy, in which case pause and resume do nothing.
     */
    private GoogleBannerWrapper loadedAd;

    public BannerAdsManager(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerSize bannerSize, @NonNull BannerDisplayCallback callback) {
        super(context, AdsFormat.BANNER, adUnitId);
        log("BannerAdsManager(context=%s, sdk=%s, adUnitId=%s, size=%s, callback=%s)", context, sdk, adUnitId, bannerSize, callback);
        displayCallback = callback;
        adLoader = new BannerEventHandler(context, adUnitId, bannerSize, this);
    }

    @Override
    protected void requestAd() {
        // The result comes back asynchronously through onAdLoaded or onAdLoadFailed.
        adLoader.load();
    }

    @MainThread
    public void pause() {
        if (loadedAd != null) {
            loadedAd.pause();
        }
    }

    @MainThread
    public void resume() {
        if (loadedAd != null)
            loadedAd.resume();
    }

    @MainThread
    @Override
    public void destroy() {
        // The base class is destroyed first, then the stored banner, then the loader.
        super.destroy();

        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
        adLoader.destroy();
    }

    public void onAdLoaded(@NonNull GoogleBannerWrapper ad) {
        loadedAd = ad;
        setStatus(AdStatus.READY_TO_DISPLAY);
        notifyAdLoaded();
        // The view reaches the caller only after listeners have been told the load succeeded.
        displayCallback.displayBanner(ad.getAd());
    }

    @Override
    public void onAdLoaded(@NonNull BaseAd ad) {
        // The loader is expected to deliver a GoogleBannerWrapper; any other BaseAd makes the cast
        // throw ClassCastException.
        onAdLoaded((GoogleBannerWrapper) ad);
    }

    @Override
    public void onAdLoadFailed(@NonNull AdsError error) {
        // A failed load leaves the status at IDLE, so a new request can be made.
        setStatus(AdStatus.IDLE);
        notifyAdLoadFailed(error);
    }

    @Override
    public void onAdDisplayFailed(@NonNull AdsError error) {
        // no-op
    }

    @Override
    public void onAdImpression() {
        // no-op
    }

    @Override
    public void onAdDisplayed() {
        setStatus(AdStatus.IDLE);
        notifyAdDisplayed();
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void onAdUserRewarded() {
    }

    @Override
    public void onAdHidden() {
    }
}
