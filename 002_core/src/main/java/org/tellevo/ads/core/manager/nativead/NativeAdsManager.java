/*
 * Loads one native ad unit through a NativeEventHandler and keeps the loaded GoogleNativeAd until
 * destroy. The handler reports back through the InternalAdListener callbacks here. A load stores
 * the ad and marks it READY_TO_DISPLAY, showAd renders it into a caller's container with a
 * BeesNativeViewBinder, and an impression sets status back to IDLE. Unlike the fullscreen manager,
 * load and display failures do not destroy the manager.
 */
package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.core.internal.GoogleNativeAd;
import org.tellevo.ads.core.internal.NativeEventHandler;
import org.tellevo.ads.core.internal.InternalAdListener;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * <p>
 * <ul>
 *   <li>Native advertising management class</li>
 *   <li>Used to request and manage the loading of native ads</li>
 *   <li>Native advertisements can be customized into different display layouts according to their own needs</li>
 * </ul>
 * </p>
 */
public final class NativeAdsManager extends BaseAdsManager implements InternalAdListener<GoogleNativeAd> {

    private final NativeEventHandler loader;
    /**
     * Overwritten by each successful load; destroy is the only place it is released.
     */
    private GoogleNativeAd loadedAd;

    /**
     * <p>
     * <ul>
     *   <li>Native advertising management class</li>
     * </ul>
     * </p>
     * @param context                   context
     * @param adUnitId                  ad unit id
     */
    public NativeAdsManager(@NonNull Context context, @NonNull String adUnitId) {
        super(context, AdsFormat.NATIVE, adUnitId);

        log("NativeAdsManager(context=%s, sdk=%s, adUnitId=%s)", context, this.sdk, adUnitId);

        this.loader = new NativeEventHandler(context, adUnitId, this);
    }

    @Nullable
    public BeesNativeAd getNativeAd() {
        // Returns null before any load and after destroy.
        return loadedAd != null ? loadedAd.getAd() : null;
    }

    @Override
    protected void requestAd() {
        // Unlike the fullscreen manager, loading is started on the calling thread.
        this.loader.loadAd();
    }


    /**
     * <p>Rendering data into the specified ViewGroup</p>
     * @param nativeViewBinder  {@link BeesNativeViewBinder}
     */
    @MainThread
    public void showAd(@NonNull ViewGroup adContainer, @NonNull BeesNativeViewBinder nativeViewBinder) {
        // With nothing loaded, a not-ready error is reported through onAdDisplayFailed, which also
        // sets status to IDLE.
        if (this.loadedAd == null) {
            onAdDisplayFailed(AdsError.createAdNotReadyError());
            return;
        }

        // Any Throwable from rendering, errors included, becomes a native view error instead of
        // reaching the caller.
        try {
            this.loadedAd.render(adContainer, nativeViewBinder);
        } catch (Throwable e) {
            onAdDisplayFailed(AdsError.createNativeAdViewError());
        }
    }

    @Override
    public void onAdLoaded(@NonNull GoogleNativeAd ad) {
        this.loadedAd = ad;
        setStatus(AdStatus.READY_TO_DISPLAY);
        notifyAdLoaded();
    }

    @Override
    public void onAdLoadFailed(@NonNull AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdLoadFailed(error);
    }

    @Override
    public void onAdDisplayed() {
    }

    @Override
    public void onAdImpression() {
        // Status returns to IDLE, but loadedAd is kept, so getNativeAd still returns the ad
        // afterwards.
        setStatus(AdStatus.IDLE);
        notifyAdImpression();
    }

    @Override
    public void onAdDisplayFailed(@NonNull AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdDisplayFailed(error);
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

    @Override
    public void destroy() {
        super.destroy();
        this.loader.destroy();
        // The loader is destroyed before the ad is released. Clearing loadedAd makes any later
        // showAd fail with a not-ready error.
        if (loadedAd != null) {
            loadedAd.releaseAd();
            loadedAd = null;
        }
    }
}
