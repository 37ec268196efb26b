// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.nativead;

import java.util.Map;

/** A custom-format ad: its text assets by name. */
public class NativeCustomFormatAd {

    private final String customFormatId;
    private final Map<String, CharSequence> texts;

    public NativeCustomFormatAd(String customFormatId, Map<String, CharSequence> texts) {
        this.customFormatId = customFormatId;
        this.texts = texts;
    }

    public CharSequence getText(String assetName) {
        return texts.get(assetName);
    }

    @Override
    public String toString() {
        return "NativeCustomFormatAd{" + customFormatId + ", " + texts + "}";
    }

    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
