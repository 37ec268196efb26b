// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

/**
 * Holds the asset views of a native ad. With an ad set, being attached to a window reports an
 * impression, and a click reports onAdClicked and onAdOpened, to the ad's AdListener.
 */
public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View starRatingView;
    private View callToActionView;
    private View advertiserView;
    private View imageView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            AdListener listener = nativeAd == null ? null : nativeAd.getAdListener();
            if (listener != null) {
                listener.onAdClicked();
                listener.onAdOpened();
            }
        });
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (isAttachedToWindow()) {
            reportImpression();
        }
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        AdListener listener = nativeAd == null ? null : nativeAd.getAdListener();
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }
}
