// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

import java.util.List;

/** A native ad with its assets; impressions and clicks go to the AdListener of its AdLoader. */
public class NativeAd {

    private final String headline;
    private final String body;
    private final String advertiser;
    private final String callToAction;
    private final Double starRating;
    private final Image icon;
    private final List<Image> images;
    private final MediaContent mediaContent;
    private final AdListener adListener;
    private boolean destroyed;

    public NativeAd(String headline, String body, String advertiser, String callToAction,
                    Double starRating, Image icon, List<Image> images, MediaContent mediaContent,
                    AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
        this.starRating = starRating;
        this.icon = icon;
        this.images = images;
        this.mediaContent = mediaContent;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    AdListener getAdListener() {
        return destroyed ? null : adListener;
    }

    /**
     * This only makes getAdListener return null and the getters keep answering, whereas the
     * library's destroy frees the ad, after which no other method should be called on it.
     */
    public void destroy() {
        destroyed = true;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
