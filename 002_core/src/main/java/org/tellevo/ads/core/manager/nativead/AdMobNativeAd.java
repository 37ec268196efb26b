/*
 * Wraps a Google Mobile Ads NativeAd in a NativeAdView container that it creates itself.
 * registerViewForInteraction matches each clickable view to a NativeAdView asset slot by its
 * string tag, then attaches the media view and finally the NativeAd. The caller places content
 * into getAdContainer, and destroy releases both SDK objects.
 */
package org.tellevo.ads.core.manager.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;

public class AdMobNativeAd extends BeesNativeAdImpl{
    private static final String TAG = "BeesAdManagerNativeAd";

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;

    public AdMobNativeAd(Context context, NativeAd adMobNativeAd, Builder builder){
        super(builder);

        this.nativeAd = adMobNativeAd;
        // The container is created here, so every instance owns its own NativeAdView until
        // destroy.
        this.nativeAdView = new NativeAdView(context);
    }

    @Override
    public boolean registerViewForInteraction(View container, List<View> clickableViews) {
        // After destroy both fields are null, so a destroyed ad registers nothing and returns
        // false.
        if (this.nativeAd == null) {
            return false;
        }

        if (nativeAdView == null) {
            return false;
        }

        NativeAd nativeAd = this.nativeAd;

        for (View clickableView : clickableViews) {
            Object tag = clickableView.getTag();
            // A view without a tag cannot be matched to an asset slot and is passed over.
            if (tag == null) {
                continue;
            }

            // Tags are compared with the TAG_VIEW_ constants of BeesNativeAdImpl, and a string
            // matching none of them is ignored.
            switch ((String) tag) {
                case BeesNativeAdImpl.TAG_VIEW_TITLE:
                    AdsLog.iTag(TAG, "setHeadlineView: %s", clickableView);
                    nativeAdView.setHeadlineView(clickableView);
                    break;
                case BeesNativeAdImpl.TAG_VIEW_BODY:
                    AdsLog.iTag(TAG, "setBodyView: %s", clickableView);
                    nativeAdView.setBodyView(clickableView);
                    break;
                case BeesNativeAdImpl.TAG_VIEW_ICON:
                    AdsLog.iTag(TAG, "setIconView: %s", clickableView);
                    nativeAdView.setIconView(clickableView);
                    break;
                // Media-tagged views are skipped in the loop; the media slot is filled from
                // getMediaView below.
                case BeesNativeAdImpl.TAG_VIEW_MEDIA:
                    break;
                case BeesNativeAdImpl.TAG_VIEW_STAR_RATING:
                    AdsLog.iTag(TAG, "setStarRatingView: %s", clickableView);
                    nativeAdView.setStarRatingView(clickableView);
                    break;
                case BeesNativeAdImpl.TAG_VIEW_CALL_TO_ACTION:
                    AdsLog.iTag(TAG, "setCallToActionView: %s", clickableView);
                    nativeAdView.setCallToActionView(clickableView);
                    break;
                case BeesNativeAdImpl.TAG_VIEW_ADVERTISER:
                    AdsLog.iTag(TAG, "setAdvertiserView: %s", clickableView);
                    nativeAdView.setAdvertiserView(clickableView);
                    break;
            }
        }
        // The builder's media view decides the slot: a MediaView goes to setMediaView and an
        // ImageView goes to setImageView. Any other type, or null, fills neither slot.
        View mediaView = getMediaView();
        if (mediaView instanceof MediaView) {
            AdsLog.iTag(TAG, "setMediaView: %s", mediaView);
            nativeAdView.setMediaView((MediaView) mediaView);
        } else if (mediaView instanceof ImageView) {
            AdsLog.iTag(TAG, "setImageView: %s", mediaView);
            nativeAdView.setImageView(mediaView);
        }
        AdsLog.iTag(TAG, "setNativeAd: %s", nativeAd);
        // The NativeAd is bound last, so every asset view registered above is already in place
        // when the ad is attached.
        nativeAdView.setNativeAd(nativeAd);
        AdsLog.wTag(TAG, "registerViewForInteraction");
        return true;
    }

    @Override
    public ViewGroup getAdContainer() {
        // Returns null after destroy.
        return nativeAdView;
    }

    @Override
    public void destroy() {
        super.destroy();
        AdsLog.iTag(TAG, "start destroy...");
        // Fields are nulled after release, so a second destroy does nothing and later registration
        // returns false.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }
}
