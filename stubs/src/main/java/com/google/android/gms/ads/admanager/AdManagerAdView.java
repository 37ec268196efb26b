// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.VideoOptions;

/**
 * A banner view. A load answers its AdListener on the main thread; once loaded, being attached to
 * a window reports an impression, and a click reports onAdClicked and onAdOpened.
 */
public class AdManagerAdView extends FrameLayout {

    private AdListener adListener;
    private String adUnitId;
    private AdManagerAdRequest lastRequest;
    private boolean loaded;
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
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(StandInAds.emptyAdUnitError());
            } else {
                loaded = true;
                listener.onAdLoaded();
                if (isAttachedToWindow()) {
                    listener.onAdImpression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdListener listener = adListener;
        if (loaded && listener != null) {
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
