/*
 * Coordinates one fullscreen ad request across several demand sources. The constructor asks the
 * config service which wrappers to create: site, Google, both or none. startRequest loads each
 * wrapper on the request thread, and the load callbacks report only the first success, or a single
 * no-fill error once every wrapper has failed. show sorts the loaded wrappers by channel priority
 * and tries them in turn, setting this handler as their event listener so display events reach the
 * InternalAdListener through dispatchEvent. startRequest must run before show, or show reports
 * not-ready.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.task.TaskManager;

public class FullscreenEventHandler implements AdEventListener {
    private static final String TAG = "FullscreenEventHandler";

    private final String adUnitId;
    private final AdsFormat format;
    private final List<BaseFullScreenAd> wrappers = new ArrayList<>();
    /**
     * Filled in the order loads succeed, not by priority; show reorders it before trying wrappers.
     */
    private final List<BaseFullScreenAd> loadedWrappers = new ArrayList<>();
    private final InternalAdListener listener;

    /**
     * Only set when the context is an Activity; used to suppress listener callbacks after that
     * activity is gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Compared with wrappers.size() to detect that every source failed; failures skipped while the
     * activity is destroyed are not counted.
     */
    private int failedCount = 0;

    public FullscreenEventHandler(
            @NonNull Context context,
            @NonNull AdsFormat format,
            @NonNull String adUnitId,
            @NonNull InternalAdListener listener
    ) {
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        this.adUnitId = adUnitId;
        this.format = format;
        this.listener = listener;
        addWrappers(context);
    }

    private void addWrappers(@NonNull Context context) {
        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);
        // Each source is checked on its own; without a config service the list stays empty and
        // startRequest reports no-fill at once.
        if (configService != null && configService.shouldRequestSite(format, adUnitId)) {
            AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) add site demand...", format, adUnitId);
            wrappers.add(new FullscreenSiteWrapper(context, format, adUnitId));
        }
        if (configService != null && configService.shouldRequestGoogle(adUnitId)) {
            AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) add google demand...", format, adUnitId);
            wrappers.add(new FullscreenGoogleWrapper(context, format, adUnitId));
        }
    }

    private void loadWrapper(BaseFullScreenAd wrapper) {
        wrapper.load(new AdLoadCallback<FullscreenAd>() {
            @Override
            public void onAdLoaded(FullscreenAd fullscreenAd) {
                // Only the first successful load is reported to the listener
                if (loadedWrappers.isEmpty()) {
                    // Returning here also skips recording the wrapper, so loadedWrappers stays
                    // empty and a later successful wrapper becomes the one reported.
                    if (isActivityDestroyed()) {
                        AdsLog.wTag(TAG, "Skipping call ads listener, because activity is destroy.");
                        return;
                    }
                    AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s, action=onAdLoaded)", format, adUnitId);
                    listener.onAdLoaded(fullscreenAd);
                }
                // Later successes are kept silently so show can fall back to them.
                loadedWrappers.add(wrapper);
            }

            @Override
            public void onAdLoadFailed(AdsError error) {
                if (isActivityDestroyed()) {
                    AdsLog.wTag(TAG, "Skipping call ads listener, because activity is destroy.");
                    return;
                }
                failedCount += 1;
                // With two wrappers, one failure and one success gives failedCount 1, so nothing
                // is reported; two failures give 2, equal to the size with nothing loaded, so one
                // no-fill error is sent.
                if (failedCount == wrappers.size() && loadedWrappers.isEmpty()) {
                    AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s, action=onAdLoadFailed)", format, adUnitId);
                    listener.onAdLoadFailed(AdsError.createAdNotFillError());
                }
            }
        });
    }

    // Falls back to the next loaded wrapper when the current one is not ready or fails to show
    private void tryShow(@NonNull Activity activity, int index) {
        // Running past the end means every loaded wrapper was not ready or threw, which is
        // reported as expired.
        if (index >= loadedWrappers.size()) {
            AdActionType action = AdActionType.DISPLAY_FAILED;
            action.setError(AdsError.createAdExpiredError());
            dispatchEvent(action);
            return;
        }
        BaseFullScreenAd wrapper = loadedWrappers.get(index);
        if (!wrapper.isReady()) {
            tryShow(activity, index + 1);
            return;
        }
        try {
            // Site-channel ads also register this handler in AdsCallbackManager under the ad unit
            // id, in addition to the wrapper listener set below.
            if (wrapper.getChannel() == AdsChannel.SITE) {
                AdsCallbackManager.addCallback(adUnitId, this);
            }
            AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s, source=%s)", format, adUnitId, wrapper.getChannel());
            wrapper.setListener(this);
            wrapper.show(activity);
        } catch (Exception e) {
            // An exception from setting the listener or showing moves on to the next wrapper
            // instead of ending the show.
            tryShow(activity, index + 1);
        }
    }

    private boolean isActivityDestroyed() {
        // True only when all four conditions hold; without an Activity context it is always false,
        // so callbacks are never suppressed.
        return activityRef != null &&
                activityRef.get() != null &&
                activityRef.get().isDestroyed() &&
                activityRef.get().isFinishing();
    }

    public void startRequest() {
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) start request...", format, adUnitId);
        // No configured sources means an immediate no-fill failure, delivered on the calling
        // thread.
        if (wrappers.isEmpty()) {
            listener.onAdLoadFailed(AdsError.createAdNotFillError());
            return;
        }
        for (BaseFullScreenAd wrapper : wrappers) {
            // Each wrapper loads in a separate task, so their callbacks may arrive in any order.
            TaskManager.getInstance().runRequestThread(() -> loadWrapper(wrapper));
        }
    }

    public void show(@NonNull Activity activity) {
        if (loadedWrappers.isEmpty()) {
            AdActionType action = AdActionType.DISPLAY_FAILED;
            action.setError(AdsError.createAdNotReadyError());
            dispatchEvent(action);
            return;
        }
        // Highest channel priority first
        Collections.sort(loadedWrappers, (o1, o2) -> (Integer.compare(o2.getChannel().getPriority(), o1.getChannel().getPriority())));
        tryShow(activity, 0);
    }

    @Override
    public void dispatchEvent(AdActionType action) {
        // Maps each action to one listener call; action types not listed are ignored.
        switch (action) {
            case DISPLAY_FAILED:
                listener.onAdDisplayFailed(action.getError());
                break;
            case DISPLAYED:
                listener.onAdDisplayed();
                break;
            case IMPRESSION:
                listener.onAdImpression();
                break;
            case CLICK:
                listener.onAdClicked();
                break;
            case REWARD_EARNED:
                listener.onAdUserRewarded();
                break;
            case HIDDEN:
                listener.onAdHidden();
                break;
            default:
                break;
        }
    }

    public void destroy() {
        AdsLog.iTag(TAG, "Ad(format=%s, adUnitId=%s) start destroy...", format, adUnitId);
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // Listeners are cleared on all wrappers, loaded or not; pending loads are not cancelled.
        for (BaseFullScreenAd wrapper : wrappers) {
            wrapper.clearListener();
        }
    }
}
