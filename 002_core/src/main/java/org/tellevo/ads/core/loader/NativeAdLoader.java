/*
 * Loads a native ad for one ad unit. An offer from the inherited request step becomes an Ad
 * Manager request, which is loaded through Google's AdLoader. Each loaded ad is reshaped into a
 * BeesNativeAdImpl, wrapped in GoogleNativeAd and handed to the listener. For a native offer with
 * markup, requestAd stores the offer's raw JSON in NativeCacheManager and sends the returned id as
 * the "ba_app_cache_id" targeting value, which the custom-format handler in buildAdLoader reads
 * back under the same key. Both converters use the weakly held context. A collected context or any
 * conversion error ends as an internal load error.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.internal.AdInteractionListener;
import org.tellevo.ads.core.internal.BidOffer;
import org.tellevo.ads.core.internal.GoogleNativeAd;
import org.tellevo.ads.core.internal.BaseNativeAd;
import org.tellevo.ads.core.internal.RtbNativeAd;
import org.tellevo.ads.core.internal.NativeCacheManager;
import org.tellevo.ads.core.internal.RelayoutMediaView;
import org.tellevo.ads.core.manager.nativead.AdMobNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeAdImpl;
import org.tellevo.ads.core.manager.nativead.NativeAdImage;
import org.tellevo.ads.core.manager.nativead.ServerNativeAd;

public final class NativeAdLoader extends PrebidRequestLoader {

    /**
     * Held weakly so that a loader which outlives its screen does not keep the context alive. The
     * converters read it on each load and return null once it has been collected, and the loader
     * callbacks report that null as an internal error.
     */
    private final WeakReference<Context> contextRef;

    public NativeAdLoader(final Context context,
                          final AdsChannel adsChannel,
                          final AdsFormat format,
                          final String adUnitId) {
        super(context, adsChannel, format, adUnitId);
        contextRef = new WeakReference<>(context);
    }

    /**
     * A new AdLoader is built for every request, so the custom format id and the listener chosen
     * for this offer apply only to this load.
     */
    private void loadAd(AdManagerAdRequest request, String customFormatId, AdInteractionListener cb) {
        buildAdLoader(customFormatId, cb).loadAd(request);
    }

    /**
     * Reads the custom format id from the offer's ext params. Only a String value counts: an
     * absent key, or a value of any other type such as a number, gives null. A null id means
     * buildAdLoader registers no custom-format handler.
     */
    private String getCustomFormatId(BidOffer offer) {
        Map extObj = offer.getExt().getParams();
        if (extObj.containsKey("custom_format_id")) {
            Object valueObj = extObj.get("custom_format_id");
            if (valueObj instanceof String) {
                return (String) valueObj;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Registers up to two result handlers on one AdLoader: a custom-format handler when a
     * non-blank id is given, and the standard native handler in every case. Each handler converts
     * the ad, wraps it in GoogleNativeAd and calls onAdLoaded. When conversion yields null or
     * throws, it calls onAdLoadFailed with an internal error instead. The AdListener passes SDK
     * load failures and ad events to the same callback.
     */
    private AdLoader buildAdLoader(String customFormatId, AdInteractionListener callback) {
        // Start-muted follows the inherited isAdMuted setting. These video options take effect
        // only through the native ad options built below.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(isAdMuted())
                .build();
        NativeAdOptions adOptions = buildNativeAdOptions(videoOptions);
        // The SDK loader gets the application context, while the views made during conversion use
        // the context held in contextRef.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getAppContext(), getAdUnitId());
        if (StringUtils.isNotBlank(customFormatId)) {
            AdsLog.dTag("AdsLoader", "native set custom format id: %s", customFormatId);
            // The trailing null passes no custom click listener for this format.
            adLoaderBuilder.forCustomFormatAd(customFormatId, nativeCustomFormatAd -> {
                AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onCustomFormatAdLoaded, native=%s)",
                        getAdUnitId(),
                        nativeCustomFormatAd.toString());
                BeesNativeAdImpl nativeAd = null;
                try {
                    // The cache id is read from the custom-format asset under the same key that
                    // requestAd uses for targeting. This links the ad to the offer JSON saved in
                    // NativeCacheManager.
                    CharSequence cacheId = nativeCustomFormatAd.getText("ba_app_cache_id");
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, callback=onCustomFormatAdLoaded, cacheId=%s)",
                            getAdUnitId(),
                            cacheId);
                    // String.valueOf turns a missing asset (null) into the text "null" rather than
                    // throwing. When create returns null, convertServerNativeAd also returns null
                    // and the load is reported as an internal error.
                    RtbNativeAd serverAd = RtbNativeAd.create(String.valueOf(cacheId));
                    if (serverAd != null) {
                        // Server impressions and clicks reach the wrapper through this listener.
                        serverAd.setListener(callback);
                    }
                    nativeAd = convertServerNativeAd(serverAd);
                } catch (Throwable e) {
                    AdsLog.eTag("AdsLoader", "handleAdServerAd has error: %s", e.getLocalizedMessage());
                }
                if (nativeAd != null) {
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onCustomFormatAdLoaded, listener=%s)",
                            getAdUnitId(),
                            callback);
                    GoogleNativeAd googleNativeAd = new GoogleNativeAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), nativeAd);
                    callback.onAdLoaded(googleNativeAd);
                } else {
                    AdsError error = AdsError.createInternalError();
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)",
                            getAdUnitId(), error.getErrorMessage(), callback);
                    callback.onAdLoadFailed(error);
                }
            }, null);
        }
        // The standard native handler is registered even when a custom format id was set, so
        // either kind of result can reach the callback from one load.
        return adLoaderBuilder.forNativeAd(nativeAdViewOnLoad -> {
                    AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onNativeAdLoaded, native=%s)",
                            getAdUnitId(),
                            nativeAdViewOnLoad.toString());
                    BeesNativeAdImpl nativeAd = null;
                    try {
                        // convertNativeAd returns null once the context has been collected. That
                        // null and any exception both lead to onAdLoadFailed below.
                        nativeAd = convertNativeAd(nativeAdViewOnLoad);
                    } catch (Throwable e) {
                        AdsLog.eTag("AdsLoader", "handleAdManagerAd has error: %s", e.getLocalizedMessage());
                    }
                    if (nativeAd != null) {
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onNativeAdLoaded, listener=%s)",
                                getAdUnitId(),
                                callback);
                        GoogleNativeAd googleNativeAd = new GoogleNativeAd(getAdsChannel(), getAdsFormat(), getAdUnitId(), nativeAd);
                        callback.onAdLoaded(googleNativeAd);
                    } else {
                        AdsError error = AdsError.createInternalError();
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)",
                                getAdUnitId(), error.getErrorMessage(), callback);
                        callback.onAdLoadFailed(error);
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdFailedToLoad, error=%s, listener=%s)",
                                getAdUnitId(),
                                loadAdError.getMessage(),
                                callback);
                        // SDK load failures are passed on as a Google ad error carrying the SDK's
                        // message, which keeps them apart from the internal errors raised when
                        // conversion fails.
                        callback.onAdLoadFailed(AdsError.createGoogleAdError(loadAdError.getMessage()));
                    }

                    @Override
                    public void onAdClicked() {
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdClicked, listener=%s)",
                                getAdUnitId(),
                                callback);
                        callback.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdClosed, listener=%s)",
                                getAdUnitId(),
                                callback);
                        callback.onAdCompleted();
                    }

                    @Override
                    public void onAdImpression() {
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdImpression, listener=%s)",
                                getAdUnitId(),
                                callback);
                        callback.onAdImpression();
                    }

                    @Override
                    public void onAdOpened() {
                        AdsLog.iTag("AdsLoader", "Ad(adUnitId=%s, action=onAdOpened, callback=%s)",
                                getAdUnitId(),
                                callback);
                        callback.onAdClosed();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
    }

    /**
     * Asks for a single image and for loaded image assets rather than URLs only. The converters
     * rely on this when they read getDrawable and intrinsic sizes directly. The video options
     * carry the muted setting.
     */
    private NativeAdOptions buildNativeAdOptions(VideoOptions videoOptions) {
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setRequestMultipleImages(false);
        adOptionsBuilder.setReturnUrlsForImageAssets(false);
        adOptionsBuilder.setAdChoicesPlacement(1);
        adOptionsBuilder.setMediaAspectRatio(1);
        adOptionsBuilder.setVideoOptions(videoOptions);
        return adOptionsBuilder.build();
    }

    /**
     * Maps a Google NativeAd onto the shared builder. For the icon, a drawable is preferred and
     * kept with its URI; a URI alone is the fallback, and having neither leaves no icon. For
     * media, media content becomes a RelayoutMediaView with its own aspect ratio. Failing that,
     * the first image's drawable goes into an ImageView with ratio width/height. With neither,
     * there is no media view and the ratio is 0.
     */
    private BeesNativeAdImpl convertNativeAd(final NativeAd nativeAd) {
        Context context = contextRef.get();
        if (context == null) return null;
        AdsLog.iTag("AdsLoader", "Processed ad manager native ad. %s", context);
        NativeAdImage iconImage = null;
        NativeAd.Image adManagerIconImage = nativeAd.getIcon();
        if (adManagerIconImage != null) {
            Drawable icon = adManagerIconImage.getDrawable();
            if (icon != null) {
                Integer width = icon.getIntrinsicWidth();
                Integer height = icon.getIntrinsicHeight();
                Uri iconUri = adManagerIconImage.getUri();
                AdsLog.iTag("AdsLoader", "Processed native icon image(width=%d, height=%d, uri=%s)",
                        width,
                        height,
                        iconUri);
                iconImage = new NativeAdImage(adManagerIconImage.getDrawable(), adManagerIconImage.getUri());
            } else if (adManagerIconImage.getUri() != null) {
                Uri iconUri = adManagerIconImage.getUri();
                AdsLog.iTag("AdsLoader", "Processed native icon image(uri=%s)", iconUri);
                iconImage = new NativeAdImage(adManagerIconImage.getUri());
            }
        } else {
            AdsLog.wTag("AdsLoader", "Skipping native icon, because icon is null.");
        }
        List<NativeAd.Image> adManagerImages = nativeAd.getImages();
        View mediaContent = null;
        float aspectRatio = 0.0f;
        MediaContent adManagerMediaImage = nativeAd.getMediaContent();
        if (adManagerMediaImage != null) {
            if (adManagerMediaImage.hasVideoContent()) {
                AdsLog.iTag("AdsLoader", "Processed native media video content.");
            } else {
                Drawable mainImage = adManagerMediaImage.getMainImage();
                if (mainImage != null) {
                    Integer width = mainImage.getIntrinsicWidth();
                    Integer height = mainImage.getIntrinsicHeight();
                    // This ratio is only logged. The value kept comes from getAspectRatio below,
                    // for image and video media alike.
                    Float mediaRatio = (float) mainImage.getIntrinsicWidth() / (float) mainImage.getIntrinsicHeight();
                    AdsLog.iTag("AdsLoader", "Processed native main image(width=%d, height=%d, ratio=%f) from media.",
                            width,
                            height,
                            mediaRatio);
                } else {
                    AdsLog.wTag("AdsLoader", "Skipping native media image, because media image is null.");
                }
            }
            aspectRatio = adManagerMediaImage.getAspectRatio();
            AdsLog.iTag("AdsLoader", "Processed native media aspect ratio: %f", aspectRatio);
            // Media content is attached to a MediaView built on the held context, so video and
            // image media are shown through the same view.
            MediaView mediaView = new RelayoutMediaView(context);
            mediaView.setMediaContent(adManagerMediaImage);
            mediaContent = mediaView;
        } else if (!adManagerImages.isEmpty()) {
            Drawable mainImage = adManagerImages.get(0).getDrawable();
            if (mainImage != null) {
                ImageView mainImageView = new ImageView(context);
                mainImageView.setImageDrawable(mainImage);
                mediaContent = mainImageView;
                // Float division, so a 1200x628 image gives about 1.91. A zero height gives
                // Infinity instead of throwing.
                aspectRatio = (float) mainImage.getIntrinsicWidth() / (float) mainImage.getIntrinsicHeight();
                Integer width = mainImage.getIntrinsicWidth();
                Integer height = mainImage.getIntrinsicHeight();
                AdsLog.iTag("AdsLoader", "Processed native main image(width=%d, height=%d, ratio=%f) from images.",
                        width,
                        height,
                        aspectRatio);
            } else {
                AdsLog.wTag("AdsLoader", "Skipping native main, because images main is null.");
            }
        }
        BeesNativeAdImpl.Builder builder = new BeesNativeAdImpl.Builder("AdsLoader")
                .setTitle(nativeAd.getHeadline())
                .setAdvertiser(nativeAd.getAdvertiser())
                .setBody(nativeAd.getBody())
                .setCallToAction(nativeAd.getCallToAction())
                .setIconImage(iconImage)
                .setMediaView(mediaContent)
                .setAspectRatio(aspectRatio)
                .setStarRating(nativeAd.getStarRating())
                .setAd(nativeAd);
        // AdMobNativeAd receives both the builder and the original NativeAd, which was also set on
        // the builder through setAd.
        return new AdMobNativeAd(context, nativeAd, builder);
    }


    /**
     * Maps an ad rebuilt from cached offer JSON onto the same builder. Unlike convertNativeAd, an
     * icon without a drawable is kept by its URI alone, with no check on that URI. Media comes
     * only from a main-image drawable; no media content object is involved.
     */
    private BeesNativeAdImpl convertServerNativeAd(final BaseNativeAd serverNativeAd) {
        // In this file a null input comes from RtbNativeAd.create failing to build an ad for the
        // cache id.
        if (serverNativeAd == null) return null;
        Context context = contextRef.get();
        if (context == null) return null;
        AdsLog.iTag("AdsLoader", "Processed ad server native ad.");
        NativeAdImage iconImage = null;
        BaseNativeAd.Image adServerIconImage = serverNativeAd.getIcon();
        if (adServerIconImage != null) {
            Drawable icon = adServerIconImage.getDrawable();
            if (icon != null) {
                Integer width = icon.getIntrinsicWidth();
                Integer height = icon.getIntrinsicHeight();
                Uri iconUri = adServerIconImage.getUri();
                AdsLog.iTag("AdsLoader", "Processed native icon image(width=%d, height=%d, uri=%s)",
                        width,
                        height,
                        iconUri);
                iconImage = new NativeAdImage(adServerIconImage.getDrawable(), adServerIconImage.getUri());
            } else {
                Uri iconUri = adServerIconImage.getUri();
                AdsLog.iTag("AdsLoader", "Processed native icon image(uri=%s)", iconUri);
                iconImage = new NativeAdImage(adServerIconImage.getUri());
            }
        }
        View mediaContent = null;
        float aspectRatio = 0.0f;
        BaseNativeAd.Image adServerMainImage = serverNativeAd.getImage();
        if (adServerMainImage != null) {
            Drawable mainImageDrawable = adServerMainImage.getDrawable();
            if (mainImageDrawable != null) {
                // For example, an 800x400 drawable gives 2.0. With no drawable, the ratio stays 0
                // and no media view is made.
                aspectRatio = (float) mainImageDrawable.getIntrinsicWidth() / (float) mainImageDrawable.getIntrinsicHeight();
                ImageView mainImageView = new ImageView(context);
                mainImageView.setImageDrawable(mainImageDrawable);
                mediaContent = mainImageView;
                Integer width = mainImageDrawable.getIntrinsicWidth();
                Integer height = mainImageDrawable.getIntrinsicHeight();
                AdsLog.iTag("AdsLoader", "Processed native main image(width=%d, height=%d, ratio=%f)",
                        width,
                        height,
                        aspectRatio);
            }
        }
        BeesNativeAdImpl.Builder builder = new BeesNativeAdImpl.Builder("AdsLoader")
                .setTitle(serverNativeAd.getHeadline())
                .setAdvertiser(serverNativeAd.getAdvertiser())
                .setBody(serverNativeAd.getBody())
                .setCallToAction(serverNativeAd.getCallToAction())
                .setIconImage(iconImage)
                .setAspectRatio(aspectRatio)
                .setStarRating(serverNativeAd.getStarRating());
        // The media view is set only when a drawable produced one, so the builder is left
        // untouched when there was no main image.
        if (mediaContent != null) {
            builder.setMediaView(mediaContent);
        }
        // ServerNativeAd keeps the source ad alongside the builder. The RtbNativeAd already has
        // the callback set as its listener, so its own impressions and clicks go there too.
        return new ServerNativeAd(serverNativeAd, builder);
    }

    /**
     * Entry point for a load. The inherited requestAd is called with 0, 0 and a lambda that
     * receives the prepared Ad Manager request and the raw offer. The lambda decides the custom
     * format id and the targeting, then starts the Google load, whose outcome arrives only through
     * callback.
     */
    public void requestAd(AdInteractionListener callback) {
        logAd("start request ad ...");
        requestAd(0, 0, (adManagerRequest, offer) -> {
            logAd("start request ad manager...");
            BidOffer bidOffer = BidOffer.parse(offer);
            String customFormatId = null;
            // Only an offer that parses, has markup and has NATIVE format gets cache targeting and
            // a custom format id. Any other offer, including one that fails to parse, loads with
            // the plain request and only the standard native handler.
            if (bidOffer != null && bidOffer.getAdm() != null) {
                if (bidOffer.getFormat() == AdsFormat.NATIVE) {
                    customFormatId = getCustomFormatId(bidOffer);
                    // The offer JSON is cached before the load, and its id travels as targeting,
                    // so the custom-format handler can recover the offer by the same key.
                    String cacheId = NativeCacheManager.getInstance().save(bidOffer.getRawJson());
                    adManagerRequest.getCustomTargeting().putString("ba_app_cache_id", cacheId);
                    logAd("target: " + adManagerRequest.getCustomTargeting());
                }
            }
            loadAd(adManagerRequest, customFormatId, callback);
        });
    }
}
