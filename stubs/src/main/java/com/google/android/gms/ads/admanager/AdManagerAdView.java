// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.VideoOptions;

/**
 * A banner view. A load answers its AdListener on the main thread; each successful load reports one
 * impression, to the AdListener set at that moment, once the view is attached to a window; a click
 * reports onAdClicked and onAdOpened.
 */
public class AdManagerAdView extends FrameLayout {

    private AdListener adListener;
    private String adUnitId;
    private AdManagerAdRequest lastRequest;
    private boolean loaded;
    private boolean impressionPending;
    private boolean paused;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            AdListener listener = adListener;
            if (loaded && listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignored here; the real view throws from loadAd when no size was set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }

    /** The request of the last load, with its custom targeting. */
    public AdManagerAdRequest getLastRequest() {
        return lastRequest;
    }

    public void loadAd(AdManagerAdRequest request) {
        lastRequest = request;
        StandInAds.runOnMain(() -> {
            AdListener listener = adListener;
            if (listener == null || destroyed) {
                return;
            }
            // A null id fails through the listener here; the real view throws from loadAd instead.
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(StandInAds.emptyAdUnitError());
            } else {
                loaded = true;
                impressionPending = true;
                listener.onAdLoaded();
                reportImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        AdListener listener = adListener;
        if (loaded && impressionPending && isAttachedToWindow() && listener != null) {
            impressionPending = false;
            listener.onAdImpression();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
