/*
 * Shows a Google Mobile Ads RewardedAd full screen and turns its lifecycle callbacks into AdsEvent
 * reports and AdActionType dispatches. show installs a FullScreenContentCallback first and then
 * shows the ad with a reward listener. Both failure to show and dismissal end the ad: they remove
 * its cache entry and call destroy, which also detaches the callback.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

public final class GoogleRewardedAd extends FullscreenAd {

    /**
     * The SDK ad object; its own ad unit id is the key of the AdsCacheManager entry removed on
     * failure or dismissal.
     */
    private final RewardedAd rewardedAd;

    public GoogleRewardedAd(AdsChannel channel,
                            AdsFormat format,
                            String adUnitId,
                            RewardedAd rewardedAd) {
        super(channel, format, adUnitId);
        this.rewardedAd = rewardedAd;
    }

    /**
     * 展示广告
     *
     * @param activity 来源于那个 Activity
     */
    @Override
    @MainThread
    public void show(Activity activity) {
        // The callback is installed before show so no lifecycle callback from the showing ad is
        // missed. Each call to show replaces any earlier callback.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // The displayed, impression and click callbacks only report and dispatch; none of
                // them ends the ad.
                AdsLog.iTag("GoogleRewardedAd",
                        "FullScreenContentCallback.onAdShowedFullScreenContent(adUnitId=%s)", getAdUnitId());
                sendEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.DISPLAYED);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AdsLog.iTag("GoogleRewardedAd",
                        "FullScreenContentCallback.onAdFailedToShowFullScreenContent(adUnitId=%s, error=%s)",
                        getAdUnitId(), adError);
                // A failed show evicts the cached ad first. It then reports, dispatches
                // DISPLAY_FAILED carrying the SDK error message, and destroys this wrapper last.
                AdsCacheManager.getInstance().removeCache(rewardedAd.getAdUnitId());
                sendEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));

                final AdActionType actionType = AdActionType.DISPLAY_FAILED;
                actionType.setError(AdsError.createGoogleAdError(adError.getMessage()));
                dispatchEvent(actionType);

                destroy();
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag("GoogleRewardedAd",
                        "FullScreenContentCallback.onAdImpression(adUnitId=%s)",
                        getAdUnitId());
                sendEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.IMPRESSION);
            }

            @Override
            public void onAdClicked() {
                AdsLog.iTag("GoogleRewardedAd",
                        "FullScreenContentCallback.onAdClicked(adUnitId=%s)", getAdUnitId());
                sendEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.CLICK);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdsLog.iTag("GoogleRewardedAd",
                        "FullScreenContentCallback.onAdDismissedFullScreenContent(adUnitId=%s)",
                        getAdUnitId());
                // Dismissal is terminal too. The cache entry is removed and HIDDEN is dispatched
                // before destroy clears the content callback.
                AdsCacheManager.getInstance().removeCache(rewardedAd.getAdUnitId());
                sendEvent(AdsEvent.buildAdHiddenEvent(getChannel(), getFormat(), getAdUnitId()));
                dispatchEvent(AdActionType.HIDDEN);

                destroy();
            }
        });
        // The reward listener runs when the SDK grants a reward. The RewardItem's amount and type
        // are not forwarded; only a reward event and REWARD_EARNED go out.
        rewardedAd.show(activity, rewardItem -> {
            AdsLog.iTag("GoogleRewardedAd",
                    "FullScreenContentCallback.onUserEarnedReward(adUnitId=%s)", getAdUnitId());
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
    public RewardedAd getAd() {
        return rewardedAd;
    }

    /**
     * 销毁广告对象
     */
    @Override
    public void destroy() {
        // Runs the base teardown, then sets the content callback to null so the SDK ad no longer
        // refers to this wrapper's anonymous callback.
        super.destroy();
        rewardedAd.setFullScreenContentCallback(null);
    }
}
