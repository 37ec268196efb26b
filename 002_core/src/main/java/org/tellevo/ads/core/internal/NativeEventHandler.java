/*
 * Loads a native ad through a wrapper and relays its load result and its impression, click and
 * display-failure events to one internal listener. The handler registers itself as the wrapper's
 * event listener at construction, and destroy clears that registration. Load results are dropped
 * instead of relayed when the hosting activity counts as destroyed. The activity is held weakly,
 * so this handler does not keep it alive.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Objects;

import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;

public final class NativeEventHandler implements AdEventListener {
    /**
     * Stays null when the context is not an Activity, which makes isActivityDestroyed always
     * false.
     */
    private WeakReference<Activity> activityRef;
    private final InternalAdListener listener;
    private final NativeWrapper adLoader;

    public NativeEventHandler(Context context, String adUnitId, InternalAdListener listener) {
        if(context instanceof Activity) {
            activityRef = new WeakReference<>((Activity)context);
        }
        this.listener = listener;
        adLoader = new NativeWrapper(context, adUnitId);
        adLoader.setListener(this);
    }

    /**
     * True only when the activity is still reachable and reports both destroyed and finishing.
     */
    private boolean isActivityDestroyed() {
        return activityRef != null
                && activityRef.get() != null
                && activityRef.get().isDestroyed()
                && activityRef.get().isFinishing();
    }

    public void loadAd() {
        adLoader.load(new AdLoadCallback<GoogleNativeAd>() {
            @Override
            public void onAdLoaded(GoogleNativeAd nativeAd) {
                if(isActivityDestroyed()){
                    AdsLog.wTag("NativeEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoaded(nativeAd);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                if(isActivityDestroyed()){
                    AdsLog.wTag("NativeEventHandler", "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                listener.onAdLoadFailed(error);
            }
        });
    }

    @Override
    public void dispatchEvent(AdActionType adActionType) {
        // Event types other than the three below are ignored.
        switch (adActionType) {
            case IMPRESSION:
                listener.onAdImpression();
                break;
            case CLICK:
                listener.onAdClicked();
                break;
            case DISPLAY_FAILED:
                // An error equal to not-ready or expired is passed on as a fresh error of that
                // kind; any other display failure is reported as a render error.
                if (Objects.equals(adActionType.getError(), AdsError.createAdNotReadyError())) {
                    listener.onAdDisplayFailed(AdsError.createAdNotReadyError());
                } else if (Objects.equals(adActionType.getError(), AdsError.createAdExpiredError())) {
                    listener.onAdDisplayFailed(AdsError.createAdExpiredError());
                } else {
                    listener.onAdDisplayFailed(AdsError.createAdRenderError());
                }
                break;
            default:
        }
    }

    public void destroy() {
        AdsLog.iTag("NativeEventHandler", "ad start destroy...");
        adLoader.clearListener();
    }
}
