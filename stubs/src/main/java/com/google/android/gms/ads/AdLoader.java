// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Collections;

/**
 * Loads on the main thread. A registered custom format is answered when the request's custom
 * targeting holds "ba_app_cache_id", with that id as the "ba_app_cache_id" text asset, as a
 * creative that echoes the targeting does. Otherwise a native ad is answered. An empty ad unit id
 * fails.
 */
public class AdLoader {

    private static final String CACHE_ID_KEY = "ba_app_cache_id";

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdManagerAdRequest request) {
        StandInAds.runOnMain(() -> {
            AdListener listener = builder.adListener;
            if (TextUtils.isEmpty(builder.adUnitId)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(StandInAds.emptyAdUnitError());
                }
                return;
            }
            String cacheId = request.getCustomTargeting().getString(CACHE_ID_KEY);
            if (builder.customFormatListener != null && cacheId != null) {
                builder.customFormatListener.onCustomFormatAdLoaded(new NativeCustomFormatAd(
                        builder.customFormatId, Collections.singletonMap(CACHE_ID_KEY, cacheId)));
            } else if (builder.nativeAdListener != null) {
                builder.nativeAdListener.onNativeAdLoaded(createNativeAd(builder.adUnitId, listener));
            }
        });
    }

    private static NativeAd createNativeAd(String adUnitId, AdListener listener) {
        Drawable main = solid(Color.rgb(0x1E, 0x88, 0xE5), 1200, 628);
        MediaContent media = new MediaContent() {
            @Override
            public boolean hasVideoContent() {
                return false;
            }

            @Override
            public Drawable getMainImage() {
                return main;
            }

            @Override
            public float getAspectRatio() {
                return (float) main.getIntrinsicWidth() / main.getIntrinsicHeight();
            }
        };
        // Every native ad here carries the same fixed assets and a 4.5 star rating whatever the ad
        // unit, unlike served ads.
        return new NativeAd("Native ad for " + adUnitId, "An ad served by the Google Mobile Ads stand-in.",
                "Stand-in advertiser", "Install", 4.5, image(solid(Color.rgb(0xFB, 0x8C, 0x00), 96, 96)),
                Collections.singletonList(image(main)), media, listener);
    }

    private static Drawable solid(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    private static NativeAd.Image image(Drawable drawable) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            public Uri getUri() {
                return null;
            }
        };
    }

    public static class Builder {
        private final String adUnitId;
        private String customFormatId;
        private NativeCustomFormatAd.OnCustomFormatAdLoadedListener customFormatListener;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(android.content.Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * The click listener is dropped, so custom-format clicks are never reported here, unlike
         * the library.
         */
        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            this.customFormatId = customFormatId;
            this.customFormatListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped, unlike the library, which applies them to the native ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
