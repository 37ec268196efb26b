package org.tellevo.ads.core.internal;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * Format-independent view of a native ad; subclasses supply the assets and the click view binding.
 */
public abstract class BaseNativeAd {
    /**
     * Image of a native ad, available as a {@link Uri} or a {@link Drawable}.
     */
    public static abstract class Image {

        /**
         * Gets a {@link Uri} for the image.
         */
        public abstract Uri getUri();

        /**
         * Gets a {@link Drawable} for the image.
         */
        public abstract Drawable getDrawable();
    }

    /**
     * Release native ad related objects.
     */
    public void release() {

    }

    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract String getAdvertiser();
    /**
     * Boxed so a missing rating can be null.
     */
    public abstract Double getStarRating();
    /**
     * Either image may be null when the ad carried no such asset.
     */
    public abstract BaseNativeAd.Image getIcon();
    public abstract BaseNativeAd.Image getImage();
    /**
     * Raw List; RtbNativeAd casts each element to View, so other element types fail there.
     */
    public abstract void registerViews(View adView, List clickableViews);

}
