// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * What every stand-in ad shares: loads answer on the main thread, with the ad for a non-empty ad
 * unit id and a LoadAdError for an empty one; a full-screen show reports shown, impression, the
 * reward (when a reward listener is given) and dismissed, in that order.
 */
public abstract class StandInAds {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Factory<T> {
        T create(String adUnitId);
    }

    public static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static <T> void load(String adUnitId, AdLoadCallback<T> callback, Factory<T> factory) {
        runOnMain(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(emptyAdUnitError());
            } else {
                callback.onAdLoaded(factory.create(adUnitId));
            }
        });
    }

    public static LoadAdError emptyAdUnitError() {
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty.");
    }

    /** Base of the stand-in full-screen ads. */
    public abstract static class FullScreen {
        private final String adUnitId;
        private FullScreenContentCallback callback;

        protected FullScreen(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        /**
         * The activity is unused and nothing is shown; the real SDK opens its own screen and
         * reports dismissal only when the user closes it.
         */
        protected void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
            runOnMain(() -> {
                FullScreenContentCallback current = callback;
                if (current != null) {
                    current.onAdShowedFullScreenContent();
                    current.onAdImpression();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return 1;
                        }

                        @Override
                        public String getType() {
                            return "reward";
                        }
                    });
                }
                current = callback;
                if (current != null) {
                    current.onAdDismissedFullScreenContent();
                }
            });
        }
    }
}
