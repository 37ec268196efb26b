/*
 * Holds the text, icon, media and rating assets of one native ad. They are filled once through the
 * nested Builder and read through getters. Source-specific subclasses override getAdContainer,
 * registerViewForInteraction and destroy; here these return null, return false and do nothing. The
 * TAG_VIEW_ constants are the view tag strings that subclasses use to tell which asset a view
 * shows.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;

/**
 * <p>native advertising data bean</p>
 */
public class BeesNativeAdImpl extends BeesNativeAd {
    /**
     * AdMobNativeAd switches on these values to pick a NativeAdView slot, so a view whose tag
     * differs from all of them is left unassigned there.
     */
    public static final String TAG_VIEW_TITLE           = "wgt_native_title";
    public static final String TAG_VIEW_BODY            = "wgt_native_body";
    public static final String TAG_VIEW_ICON            = "wgt_native_icon";
    public static final String TAG_VIEW_MEDIA           = "wgt_native_media";
    public static final String TAG_VIEW_STAR_RATING     = "wgt_native_star_rating";
    public static final String TAG_VIEW_CALL_TO_ACTION  = "wgt_native_call_to_action";
    public static final String TAG_VIEW_ADVERTISER      = "wgt_native_advertiser";

    private final String title;

    private final String advertiser;

    private final String body;

    private final String callToAction;

    private final NativeAdImage iconImage;

    private final View mediaView;

    /**
     * This is 0 when the builder never set an aspect ratio, since float fields default to 0.
     */
    private final float mediaAspectRatio;

    /**
     * Null unless the builder's rating was at least 3; see the constructor.
     */
    private final Double starRating;

    /**
     * Nothing in this class assigns this private field, so it keeps its default false and
     * isExpired reports false.
     */
    private boolean expired;

    /**
     * The raw source ad is typed Object, so callers must cast it to the source's own ad type.
     */
    private final Object ad;

    public static final class Builder {
        /**
         * Every setter logs the value it receives under this tag before storing it.
         */
        private final String tag;

        private String title;

        private String advertiser;

        private String body;

        private String callToAction;

        private NativeAdImage iconImage;

        private View mediaView;

        private float aspectRatio;

        private Double starRating;

        private Object ad;

        public Builder(String tag){
            this.tag = tag;
        }

        public Builder setTitle(String title) {
            AdsLog.iTag(tag, "Processed native title: %s", title);
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            AdsLog.iTag(tag, "Processed native body: %s", body);
            this.body = body;
            return this;
        }

        public Builder setAdvertiser(String advertiser) {
            AdsLog.iTag(tag, "Processed native advertiser: %s", advertiser);
            this.advertiser = advertiser;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            AdsLog.iTag(tag, "Processed native callToAction: %s", callToAction);
            this.callToAction = callToAction;
            return this;
        }

        public Builder setIconImage(NativeAdImage iconImage) {
            AdsLog.iTag(tag, "Processed native iconImage: %s", iconImage);
            this.iconImage = iconImage;
            return this;
        }

        public Builder setStarRating(Double starRating) {
            AdsLog.iTag(tag, "Processed native starRating: %s", starRating);
            this.starRating = starRating;
            return this;
        }

        public Builder setMediaView(View mediaView) {
            AdsLog.iTag(tag, "Processed native media view: %s", mediaView);
            this.mediaView = mediaView;
            return this;
        }

        public Builder setAspectRatio(float aspectRatio) {
            AdsLog.iTag(tag, "Processed native aspectRatio: %f", aspectRatio);
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setAd(Object ad) {
            AdsLog.iTag(tag, "Processed native ad: %s", ad);
            this.ad = ad;
            return this;
        }
    }

    /**
     * Protected, so instances come only from subclasses, which pass a filled Builder. Values are
     * copied once; builder fields that were never set stay null, or 0 for the aspect ratio.
     */
    protected BeesNativeAdImpl(Builder builder) {
        this.title = builder.title;
        this.body = builder.body;
        this.advertiser = builder.advertiser;
        this.callToAction = builder.callToAction;
        this.iconImage = builder.iconImage;
        this.mediaView = builder.mediaView;
        this.mediaAspectRatio = builder.aspectRatio;
        // A missing rating or one below 3 is dropped to null. For example, a builder rating of 2.5
        // yields null, while 4.0 is kept as 4.0.
        if (builder.starRating != null && builder.starRating >= 3) {
            this.starRating = builder.starRating;
        } else {
            this.starRating = null;
        }
        this.ad = builder.ad;
    }

    @Nullable
    @Override
    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public String getAdvertiser() {
        return advertiser;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Nullable
    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Nullable
    @Override
    public NativeAdImage getIconImage() {
        return iconImage;
    }

    @Nullable
    @Override
    public View getMediaView() {
        return mediaView;
    }

    @Override
    public float getMediaAspectRatio() {
        return mediaAspectRatio;
    }

    @Nullable
    @Override
    public Double getStarRating() {
        return starRating;
    }

    /**
     * The base class has no container; AdMobNativeAd returns its NativeAdView instead.
     */
    @Nullable
    public ViewGroup getAdContainer() {
        return null;
    }

    /**
     * Registers nothing and returns false; subclasses return true once the views are handed to
     * their source.
     */
    public boolean registerViewForInteraction(@NonNull View container, @NonNull List<View> clickableViews) {
        return false;
    }

    public void destroy(){}

    public boolean isExpired(){
        return this.expired;
    }

    public Object getAd() {
        return ad;
    }

    @NonNull
    @Override
    public String toString() {
        // The output includes every field, including the raw ad and the expired flag.
        return String.format("BeesNativeAd{Title='%s', Advertiser='%s', Body='%s', CallToAction='%s', IconImage=%s, MediaView=%s, MediaContentAspectRatio=%s, StarRating=%s, isExpired=%s, ad=%s}",
                this.title, this.advertiser, this.body, this.callToAction, this.iconImage, this.mediaView, this.mediaAspectRatio, this.starRating,this.expired,this.ad);
    }
}
