// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * Setters here drop their arguments, unlike the SDK, whose built options keep each
         * setting.
         */
        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setMediaAspectRatio(int ratio) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
