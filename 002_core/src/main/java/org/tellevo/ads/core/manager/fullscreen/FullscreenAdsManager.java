/*
 * Manages one fullscreen ad unit. requestAd starts loading through a FullscreenEventHandler, which
 * reports back through the InternalAdListener callbacks implemented here. Status becomes
 * READY_TO_DISPLAY after a load, SHOWING in showAd, and IDLE on load failure, display failure or
 * hide. Each of those three paths also destroys the manager and its handler. The other callbacks
 * only forward to the notify methods of BaseAdsManager.
 */
package org.tellevo.ads.core.manager.fullscreen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.core.internal.FullscreenAd;
import org.tellevo.ads.core.internal.FullscreenEventHandler;
import org.tellevo.ads.core.internal.InternalAdListener;
import org.tellevo.ads.core.internal.BaseAdsManager;
import org.tellevo.ads.core.manager.AdStatus;

/**
 * <p>full screen advertising management class</p>
 */
public final class FullscreenAdsManager extends BaseAdsManager implements InternalAdListener<FullscreenAd> {

    private final FullscreenEventHandler controller;

    public FullscreenAdsManager(@NonNull Context context, @NonNull AdsFormat adsFormat, @NonNull String adUnitId) {
        super(context, adsFormat, adUnitId);

        log("FullscreenAdsManager(context=%s, sdk=%s, format=%s, adUnitId=%s)", context, sdk, this.format, adUnitId);

        this.controller = new FullscreenEventHandler(
                context,
                this.format,
                adUnitId,
                this
        );
    }


    @Override
    protected void requestAd() {
        // The handler's request is posted to the main thread through TaskManager rather than run
        // on the caller's thread.
        TaskManager.getInstance().runMainThread(controller::startRequest);
    }

    /**
     * <p>Display full screen ads to users</p>
     * @param activity activity
     */
    public void showAd(@NonNull Activity activity) {
        // A second showAd while one is already on screen reports a not-ready display error instead
        // of showing twice.
        if (this.status == AdStatus.SHOWING) {
            log("%sAd is show failed '%s', ad already showing.", this.format.getLabel(), adUnitId);
            notifyAdDisplayFailed(AdsError.createAdNotReadyDisplayError());
            return;
        }
        // If no ad is ready, a display failure is reported and the status is left unchanged.
        if (!isAdReady()) {
            notifyAdDisplayFailed(AdsError.createAdNotReadyDisplayError());
            return;
        }
        // SHOWING is set before the handler shows the ad, so a repeated call during display is
        // caught by the first check.
        setStatus(AdStatus.SHOWING);
        controller.show(activity);
    }

    @Override
    public void onAdLoaded(@NonNull FullscreenAd ad) {
        setStatus(AdStatus.READY_TO_DISPLAY);
        notifyAdLoaded();
    }

    @Override
    public void onAdLoadFailed(@NonNull AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdLoadFailed(error);
        // Destroying here also destroys the handler, through the override at the end of the class.
        destroy();
    }

    @Override
    public void onAdDisplayFailed(@NonNull AdsError error) {
        setStatus(AdStatus.IDLE);
        notifyAdDisplayFailed(error);
        destroy();
    }

    @Override
    public void onAdDisplayed() {
        notifyAdDisplayed();
    }

    @Override
    public void onAdImpression() {
        notifyAdImpression();
    }

    @Override
    public void onAdHidden() {
        // The ad is single-use: hiding ends in destroy, the same as both failure paths.
        setStatus(AdStatus.IDLE);
        notifyAdHidden();
        destroy();
    }
    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void onAdUserRewarded() {
        notifyAdUserRewarded();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Base cleanup runs first, then the handler is destroyed.
        controller.destroy();
    }
}
