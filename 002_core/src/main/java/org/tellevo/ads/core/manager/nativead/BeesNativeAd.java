/*
 * Abstract read-only view of a loaded native ad's text, icon, media view and rating. Each of these
 * may be absent and comes back null, except the media aspect ratio, which is a primitive float.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A loaded native ad's assets, as an app reads them.
 */
public abstract class BeesNativeAd {

    @Nullable
    public abstract String getTitle();

    @Nullable
    public abstract String getAdvertiser();

    @Nullable
    public abstract String getBody();

    @Nullable
    public abstract String getCallToAction();

    @Nullable
    public abstract NativeAdImage getIconImage();

    @Nullable
    public abstract View getMediaView();

    public abstract float getMediaAspectRatio();

    @Nullable
    public abstract Double getStarRating();
}
