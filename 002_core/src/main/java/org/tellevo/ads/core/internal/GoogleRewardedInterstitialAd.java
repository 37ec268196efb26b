/*
 * Shows a Google Mobile Ads RewardedInterstitialAd full screen and maps each SDK lifecycle
 * callback to a reported AdsEvent and a dispatched AdActionType. show wires a
 * FullScreenContentCallback, then starts the ad with a reward listener. Failure to show and
 * dismissal are the two terminal paths: each drops the cached ad, reports, dispatches and
 * destroys, and destroy unhooks the callback.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

public final class GoogleRewardedInterstitialAd extends FullscreenAd {

    /**
     * The SDK ad object; its ad unit id, not this wrapper's, keys the AdsCacheManager entry
     * evicted on the terminal callbacks.
     */
    private final RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Parameters come in the order format then channel, unlike GoogleRewardedAd. They are passed
     * to the superclass as channel then format, so callers must follow this order.
     */
    public GoogleRewardedInterstitialAd(AdsFormat format,
                                        AdsChannel channel,
                                        String adUnitId,
                                        RewardedInterstitialAd rewardedInterstitialAd) {
        super(channel, format, adUnitId);
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }

    /**
     * 展示广告
     *
     * @param activity 来源于那个 Activity
     */
    @Override
    @MainThread
    public void show(Activity activity) {
        // The callback is set before show, so the showing ad already has a receiver for its
        // lifecycle callbacks. A repeated show replaces the earlier callback.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdsLog.iTag("GoogleRewardedInterstitialAd",
                        "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)",
                        getAdUnitId());
                sendEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.DISPLAYED);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AdsLog.iTag("GoogleRewardedInterstitialAd",
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                // The entry is evicted before reporting so the failed ad cannot be served from the
                // cache again. DISPLAY_FAILED carries the SDK message, and destroy comes last.
                AdsCacheManager.getInstance().removeCache(rewardedInterstitialAd.getAdUnitId());
                sendEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));

                final AdActionType actionType = AdActionType.DISPLAY_FAILED;
                actionType.setError(AdsError.createGoogleAdError(adError.getMessage()));
                dispatchEvent(actionType);

                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag("GoogleRewardedInterstitialAd",
                        "FullScreenContentCallback.onAdImpression(adUnitId=%s)",
                        getAdUnitId());
                sendEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.IMPRESSION);
            }

            @Override
            public void onAdClicked() {
                AdsLog.iTag("GoogleRewardedInterstitialAd",
                        "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                sendEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag("GoogleRewardedInterstitialAd",
                        "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)",
                        getAdUnitId());
                // Dismissal evicts and reports like a failure but dispatches HIDDEN; destroy runs
                // only after the listener has been told.
                AdsCacheManager.getInstance().removeCache(rewardedInterstitialAd.getAdUnitId());
                sendEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.HIDDEN);

                destroy();
            }
        });
        // Each reward grant from the SDK yields one reward event and one REWARD_EARNED dispatch;
        // the RewardItem itself is ignored.
        rewardedInterstitialAd.show(activity, rewardItem -> {
            AdsLog.iTag("GoogleRewardedInterstitialAd",
                    "FullScreenContentCallback.onUserEarnedReward(adUnitId=%s)",
                    getAdUnitId());
            sendEvent(AdsEvent.buildAdRewardEvent(getChannel(), getFormat(), getAdUnitId()));
            dispatchEvent(AdActionType.REWARD_EARNED);
        });
    }

    /**
     * 获取广告对象
     *
     * @return 广告对象
     */
    @Override
    @NonNull
    public RewardedInterstitialAd getAd() {
        return rewardedInterstitialAd;
    }

    /**
     * 销毁广告对象
     */
    @Override
    public void destroy() {
        // Base teardown first, then the content callback is cleared so no further SDK callbacks
        // reach this wrapper.
        super.destroy();
        rewardedInterstitialAd.setFullScreenContentCallback(null);
    }
}
