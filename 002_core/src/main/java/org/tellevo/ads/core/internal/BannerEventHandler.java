/*
 * Bridges a BannerAdWrapper to an InternalAdListener. The constructor creates the wrapper and
 * registers this handler for its click and impression events, load forwards the load result, and
 * destroy detaches from the wrapper. Load results are dropped when the hosting activity is judged
 * gone, but click and impression events are forwarded without that check.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.manager.banner.BannerSize;

public final class BannerEventHandler implements AdEventListener {

    private final static String TAG = "BannerEventHandler";

    private final InternalAdListener listener;
    private final BannerAdWrapper loader;
    /**
     * Set only when the constructor receives an Activity; for any other Context it stays null, and
     * the gone check is then always false.
     */
    private WeakReference<Activity> activityRef;

    public BannerEventHandler(Context context, String adUnitId, BannerSize size, InternalAdListener listener) {
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        this.listener = listener;
        this.loader = new BannerAdWrapper(context, adUnitId, size);
        this.loader.setListener(this);
    }

    /**
     * True only when the activity is still referenced and reports both destroyed and finishing; a
     * cleared reference or a non-activity context yields false, so the result is delivered.
     */
    private boolean isActivityGone() {
        return activityRef != null && activityRef.get() != null && activityRef.get().isDestroyed()
                && activityRef.get().isFinishing();
    }

    public void load() {
        loader.load(new AdLoadCallback<GoogleBannerWrapper>() {
            @Override
            public void onAdLoaded(GoogleBannerWrapper banner) {
                if (isActivityGone()) {
                    AdsLog.wTag(TAG, "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoaded(banner);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                if (isActivityGone()) {
                    AdsLog.wTag(TAG, "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoadFailed(error);
            }
        });
    }

    @Override
    public void dispatchEvent(AdActionType event) {
        switch (event) {
            case CLICK:
                listener.onAdClicked();
                break;
            case IMPRESSION:
                listener.onAdDisplayed();
                break;
            // Any other action type is ignored.
            default:
                break;
        }
    }

    public void destroy() {
        AdsLog.iTag(TAG, "ad start destroy...");
        // Only the wrapper's listener is cleared; the listener passed to the constructor is kept.
        loader.clearListener();
    }
}
