/*
 * Builds a native ad from a cached real-time-bidding response, then runs the ad's click and
 * impression tracking. create takes the cached JSON for a key and unwraps three levels: the outer
 * object, its "adm" string, and the "native" object inside that. It copies the title, images, text
 * fields, rating, click link and tracker URLs into a new instance through private setters, putting
 * the response's "cpm" string in place of the auction-price macro. After the host calls
 * registerViews, the root view gets a visibility tracker and one impression tracker per impression
 * URL, and taps on registered views open the click URL and fire the click trackers. release stops
 * the visibility tracker and detaches the listener.
 */
package org.tellevo.ads.core.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.JsonUtils;
import org.tellevo.ads.common.utils.StringUtils;
import org.tellevo.ads.core.AdsUtils;

public class RtbNativeAd extends BaseNativeAd {

    private RtbNativeAd() {}

    /**
     * Returns null for a blank key, when the cache has no data for the key, when any of the three
     * nested JSON levels is missing, or when the asset array is null or empty. It also returns
     * null when anything throws during parsing, because the whole body sits inside one catch of
     * Throwable. Otherwise it returns the filled-in ad, even if no title, image or click URL was
     * found.
     */
    public static RtbNativeAd create(String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }

        String assetsJson;
        if (StringUtils.isNotBlank(assetsJson = NativeCacheManager.getInstance().takeAdData(key))) {
            // Sentinel stored as the star rating when the value cannot be parsed. A response that
            // literally sends -1 is also logged as invalid, because the later check compares
            // values and does not track whether parsing failed.
            double unknownRating = -1;

            try {
                JSONObject assetsObject = JsonUtils.format(assetsJson);
                if (assetsObject == null) {
                    AdsLog.eTag("NativeAd", "Unable to retrieve assets JSON Array");
                    return null;
                }

                // adm holds the native markup as a JSON string nested inside the cached object, so
                // it is parsed a second time instead of being read as an object.
                String admString = JsonUtils.getString(assetsObject, "adm");
                JSONObject admObject = JsonUtils.format(admString);
                if (admObject == null) {
                    AdsLog.eTag("NativeAd", "Unable to retrieve adm JSON: %s", admString);
                    return null;
                }

                JSONObject nativeObject = JsonUtils.getJSONObject(admObject, "native");
                if (nativeObject == null) {
                    AdsLog.eTag("NativeAd", "Unable to retrieve native JSON: %s", admObject);
                    return null;
                }

                // cpm is kept as the raw string and used only for macro substitution; when it is
                // null, every ${AUCTION_PRICE} macro is left in the URLs unchanged.
                String cpm = JsonUtils.getString(assetsObject, "cpm");
                RtbNativeAd nativeAd = new RtbNativeAd();
                // The expiry listener is bound to this key as soon as the instance exists; when
                // the cache times the key out, the listener drops the ad's impression trackers.
                NativeCacheManager.getInstance().setTimeoutListener(key, new CacheExpiryListener(nativeAd));

                JSONObject linkObject = JsonUtils.getJSONObject(nativeObject, "link");
                // The top-level link is parsed first. A later link asset goes through the same
                // parser, so its url replaces this click URL and its click trackers are appended
                // to the ones collected here.
                parseClickLinks(linkObject, cpm, nativeAd);

                JSONArray assets = JsonUtils.getJSONArray(nativeObject, "assets");
                if (assets == null || assets.length() == 0) {
                    AdsLog.eTag("NativeAd", "Unable to retrieve assets - failing ad load: %s", assets);
                    return null;
                }

                // Each asset is routed by the first key it has, in the order title, link, img,
                // video, data; an asset carrying several of these keys is handled only by the
                // first matching branch. A repeated asset of the same kind overwrites the earlier
                // value, so the last title or icon wins.
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject assetObject = JsonUtils.getJSONObject(assets, i);

                    if (assetObject.has("title")) {
                        JSONObject titleObject = JsonUtils.getJSONObject(assetObject, "title");
                        String titleText = JsonUtils.getString(titleObject, "text", null);
                        AdsLog.dTag("NativeAd", "Processed title: %s", titleText);
                        nativeAd.setTitle(titleText);
                    } else if (assetObject.has("link")) {
                        JSONObject assetLinkObject = JsonUtils.getJSONObject(assetObject, "link");
                        parseClickLinks(assetLinkObject, cpm, nativeAd);
                    } else if (assetObject.has("img")) {
                        JSONObject imageObject = JsonUtils.getJSONObject(assetObject, "img");
                        int type = JsonUtils.getInt(imageObject, "type");
                        String imageUrl = JsonUtils.getString(imageObject, "url");
                        // The image type code picks the slot: 1 sets the icon and 3 sets the main
                        // image. Both are parsed as a Uri without further checks.
                        if (type == ImageType.ICON.getValue()) {
                            Uri imageUri = Uri.parse(imageUrl);
                            AdsLog.dTag("NativeAd", "Processed icon URL: %s", imageUri);
                            nativeAd.setIcon(imageUri);
                        } else if (type == ImageType.MAIN.getValue()) {
                            Uri imageUri = Uri.parse(imageUrl);
                            AdsLog.dTag("NativeAd", "Processed image URL: %s", imageUri);
                            nativeAd.setMainImage(imageUri);
                        } else {
                            AdsLog.wTag("NativeAd", "Unrecognized image: %s", assetObject);
                            // With no recognised type, the declared size decides. A non-positive
                            // width or height skips the image, a width-to-height ratio above 1
                            // makes it the main image, and anything else becomes the icon. For
                            // example, 1200x627 gives about 1.91 and becomes the main image, while
                            // 100x100 gives exactly 1.0 and becomes the icon. The float cast
                            // matters: in integer math 3x2 would divide to 1 and land on the icon.
                            int width = JsonUtils.getInt(imageObject, "w");
                            int height = JsonUtils.getInt(imageObject, "h");

                            // 如果没有类别，则通过宽高来标记
                            if (width <= 0 || height <= 0) {
                                AdsLog.wTag("NativeAd", "Skipping...");
                            } else if ((float) width / height > 1) {
                                AdsLog.dTag("NativeAd", "Inferring image(%s) from %dx%d...", imageUrl, width, height);
                                nativeAd.setMainImage(Uri.parse(imageUrl));
                            } else {
                                AdsLog.dTag("NativeAd", "Inferring icon(%s) from %dx%d...", imageUrl, width, height);
                                nativeAd.setIcon(Uri.parse(imageUrl));
                            }
                        }
                    } else if (assetObject.has("video")) {
                        JSONObject videoObject = JsonUtils.getJSONObject(assetObject, "video");
                        // Video assets are only checked and logged; the VAST tag is not stored on
                        // the ad.
                        String vastTag = JsonUtils.getString(videoObject, "vasttag");
                        if (StringUtils.isNotBlank(vastTag)) {
                            AdsLog.dTag("NativeAd", "Processed VAST video: %s", vastTag);
                        } else {
                            AdsLog.wTag("NativeAd", "Ignoring invalid \"vastTag\" for video: %s", assetObject);
                        }
                    } else if (assetObject.has("data")) {
                        JSONObject dataObject = JsonUtils.getJSONObject(assetObject, "data");

                        // The data type code selects the field: 1 sets the advertiser, 2 the body,
                        // 3 the star rating and 12 the call to action. Any other code is logged
                        // and skipped.
                        int type = JsonUtils.getInt(dataObject, "type");
                        String stringValue = JsonUtils.getString(dataObject, "value");

                        if (type == DataType.SPONSORED.getValue()) {
                            AdsLog.dTag("NativeAd", "Processed advertiser: %s", stringValue);
                            nativeAd.setAdvertiser(stringValue);
                        } else if (type == DataType.DESC.getValue()) {
                            AdsLog.dTag("NativeAd", "Processed body: %s", stringValue);
                            nativeAd.setBody(stringValue);
                        } else if (type == DataType.CTA.getValue()) {
                            AdsLog.dTag("NativeAd", "Processed callToAction: %s", stringValue);
                            nativeAd.setCallToAction(stringValue);
                        } else if (type == DataType.RATING.getValue()) {
                            double rating;
                            try {
                                // Any parse failure is caught here, so a malformed value such as
                                // "four" becomes the -1 sentinel and does not abort the whole ad.
                                rating = Double.parseDouble(stringValue);
                            } catch (Throwable th) {
                                AdsLog.wTag("NativeAd", "Failed to parse double from String: %s", stringValue, th);
                                rating = unknownRating;
                            }
                            if (unknownRating == rating) {
                                AdsLog.wTag("NativeAd", "Received invalid star rating: %s", stringValue);
                            } else {
                                AdsLog.dTag("NativeAd", "Processed star rating: %f", rating);
                            }
                            // The rating is stored even when it is the -1 sentinel, so
                            // getStarRating returns -1.0 for an unparsable value; it stays null
                            // only when no rating asset arrived.
                            nativeAd.setStarRating(rating);
                        } else {
                            AdsLog.wTag("NativeAd", "Skipping unsupported data: %s", assetObject);
                        }
                    } else {
                        AdsLog.wTag("NativeAd", "Unsupported asset object: %s", assetObject);
                    }
                }

                // jstracker is a single string, and it goes into the same list that JavaScript
                // event trackers feed further down.
                String value = JsonUtils.getString(nativeObject, "jstracker");
                if (StringUtils.isNotBlank(value)) {
                    AdsLog.dTag("NativeAd", "Processed javaScriptTracker: %s", value);
                    nativeAd.addJavaScriptTrackerUrl(value);
                }

                // Only string entries are kept; elements of other types are ignored. These
                // impression URLs share a list with the image-method impression event trackers
                // below, and no deduplication is done, so a URL sent both ways is added twice.
                JSONArray imptrackers = JsonUtils.getJSONArray(nativeObject, "imptrackers");
                if (imptrackers != null) {
                    for (int i = 0; i < imptrackers.length(); i++) {
                        Object tracker = JsonUtils.getObjectAtIndex(imptrackers, i);
                        if (tracker instanceof String) {
                            String destUrl = (String) tracker;
                            if (StringUtils.isNotBlank(destUrl)) {
                                // 替换出价变量
                                if (destUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                                    destUrl = destUrl.replace("${AUCTION_PRICE}", cpm);
                                }
                                AdsLog.dTag("NativeAd", "Processed impressionTracker URL: %s", destUrl);
                                nativeAd.addImpressionTrackerUrl(destUrl);
                            }
                        }
                    }
                }

                JSONArray eventTrackers = JsonUtils.getJSONArray(nativeObject, "eventtrackers");
                // With no event-tracker array, the ad is complete here; an empty array reaches the
                // final return by running the loop zero times.
                if (eventTrackers == null) {
                    return nativeAd;
                }

                // Blank URLs are skipped without a log. Image-method trackers (1) are sorted by
                // event into the impression, MRC50, MRC100 or video-50 lists. JS-method trackers
                // (2) are kept only when the text begins with "<script", so a plain script URL
                // sent with method 2 is logged as unsupported.
                for (int i = 0; i < eventTrackers.length(); i++) {
                    JSONObject eventObj = JsonUtils.getJSONObject(eventTrackers, i);

                    int event = JsonUtils.getInt(eventObj, "event");
                    int method = JsonUtils.getInt(eventObj, "method");
                    String url = JsonUtils.getString(eventObj, "url");

                    if (StringUtils.isNotBlank(url)) {
                        // For example, with cpm "0.85", a URL ending in price=${AUCTION_PRICE}
                        // becomes price=0.85; String.replace swaps every occurrence.
                        if (url.contains("${AUCTION_PRICE}") && cpm != null) {
                            url = url.replace("${AUCTION_PRICE}", cpm);
                        }
                        if (method == TrackerMethod.IMAGE.getValue()) {
                            if (event == EventType.IMPRESSION.getValue()) {
                                AdsLog.dTag("NativeAd", "Processed impression URL: %s", url);
                                nativeAd.addImpressionTrackerUrl(url);
                            } else if (event == EventType.MRC50.getValue()) {
                                AdsLog.dTag("NativeAd", "Processed viewable MRC50 URL: %s", url);
                                nativeAd.addViewableMrc50Url(url);
                            } else if (event == EventType.MRC100.getValue()) {
                                AdsLog.dTag("NativeAd", "Processed viewable MRC100 URL: %s", url);
                                nativeAd.addViewableMrc100Url(url);
                            } else if (event == EventType.VIDEO50.getValue()) {
                                AdsLog.dTag("NativeAd", "Processed viewable VIDEO50 URL: %s", url);
                                nativeAd.addViewableVideo50Url(url);
                            } else {
                                AdsLog.wTag("NativeAd", "Unsupported event tracker: %s", eventObj);
                            }
                        } else if (method == TrackerMethod.JS.getValue() && url.startsWith("<script")) {
                            AdsLog.dTag("NativeAd", "Processed javascript tracking URL: %s", url);
                            nativeAd.addJavaScriptTrackerUrl(url);
                        } else {
                            AdsLog.wTag("NativeAd", "Unsupported method for event tracker: %s", eventObj);
                        }
                    }
                }

                return nativeAd;
            } catch (Throwable th) {
                AdsLog.wTag("NativeAd", "Native Ad Create Error: %s", th.getMessage());
                return null;
            }
        }

        AdsLog.eTag("NativeAd", "No RTB response provided: %s", key);
        return null;
    }

    /**
     * Reads one link object. Its url becomes the click URL, overwriting any earlier one, and each
     * non-blank clicktrackers entry is appended after macro substitution. A null link is ignored,
     * which covers responses that have no top-level link.
     */
    private static void parseClickLinks(JSONObject clickLinkObject, String cpm, RtbNativeAd nativeAd) {
        if (clickLinkObject == null) return;

        String clickDest = JsonUtils.getString(clickLinkObject, "url");
        if (StringUtils.isNotBlank(clickDest)) {
            if (clickDest.contains("${AUCTION_PRICE}") && cpm != null) {
                clickDest = clickDest.replace("${AUCTION_PRICE}", cpm);
            }
            AdsLog.dTag("NativeAd", "Processed click destination URL: %s", clickDest);
            nativeAd.setClickUrl(clickDest);
        }

        String clickDestBackup = JsonUtils.getString(clickLinkObject, "fallback");
        if (StringUtils.isNotBlank(clickDestBackup)) {
            if (clickDestBackup.contains("${AUCTION_PRICE}") && cpm != null) {
                clickDestBackup = clickDestBackup.replace("${AUCTION_PRICE}", cpm);
            }
            AdsLog.dTag("NativeAd", "Processed click destination backup URL: %s", clickDestBackup);
        }

        JSONArray clickTrackingUrls = JsonUtils.getJSONArray(clickLinkObject, "clicktrackers");
        // An absent or empty tracker array only logs a warning; the click URL set above is kept.
        if (clickTrackingUrls != null && clickTrackingUrls.length() > 0) {
            for (int i = 0; i < clickTrackingUrls.length(); i++) {
                String clickTrackingUrl = JsonUtils.getStringAtIndex(clickTrackingUrls, i);
                if (StringUtils.isNotBlank(clickTrackingUrl)) {
                    if (clickTrackingUrl.contains("${AUCTION_PRICE}") && cpm != null) {
                        clickTrackingUrl = clickTrackingUrl.replace("${AUCTION_PRICE}", cpm);
                    }
                    AdsLog.dTag("NativeAd", "Processed click tracking URL: %s", clickTrackingUrl);
                    nativeAd.addClickTrackerUrl(clickTrackingUrl);
                }
            }
        } else {
            AdsLog.wTag("NativeAd", "Skipping click trackers: %s", clickLinkObject);
        }
    }

    /**
     * Parsed creative fields; each one stays null when the response carries no matching asset, and
     * the getters below return them as they are.
     */
    private String title;
    private String body;
    private String advertiser;
    private String callToAction;
    Image icon;
    Image mainImage;
    private Double starRating;

    private String clickUrl;
    /**
     * Tracker lists are created lazily by their add methods, so null means none were parsed.
     * trackImpressions and handleClickTrackers test for null, not for emptiness.
     */
    private List<String> clickTrackerUrls;

    /**
     * Created by registerViews for the registered root view and stopped by release;
     * trackImpressions does nothing while it is null.
     */
    private ViewVisibilityTracker viewTracker;
    /**
     * Rebuilt on every trackImpressions call and set to null by the cache expiry listener.
     */
    private List<ImpressionTracker> impressionTrackers;
    private List<String> impressionTrackerUrls;
    private List<String> viewableMrc50Urls;
    private List<String> viewableMrc100Urls;
    private List<String> viewableVideo50Urls;
    private List<String> javaScriptTrackerUrls;

    /**
     * Starts as an empty reference rather than null, so release can call clear before any view was
     * registered. Being weak, it does not keep the registered view alive.
     */
    private WeakReference<View> registeredView = new WeakReference<>(null);
    /**
     * Read at the moment each posted main-thread callback runs, so callbacks still queued when
     * release runs find it null and do nothing.
     */
    private AdInteractionListener listener;

    public void setListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setBody(String body) {
        this.body = body;
    }

    private void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    private void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    private void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    /**
     * Each call wraps the URI in a new NativeImage, replacing any previous icon.
     */
    private void setIcon(Uri icon) {
        this.icon = new NativeImage(icon);
    }

    private void setMainImage(Uri image) {
        this.mainImage = new NativeImage(image);
    }

    private void addJavaScriptTrackerUrl(String javaScriptTrackerUrl) {
        AdsLog.iTag("NativeAd", "addJavaScriptTrackerUrl: " + javaScriptTrackerUrl);
        if (javaScriptTrackerUrls == null) {
            javaScriptTrackerUrls = new ArrayList<>();
        }
        javaScriptTrackerUrls.add(javaScriptTrackerUrl);
    }

    private void setClickUrl(String clickUrl) {
        AdsLog.iTag("NativeAd", "setClickUrl: " + clickUrl);
        this.clickUrl = clickUrl;
    }

    private void addClickTrackerUrl(String clickTrackerUrl) {
        AdsLog.iTag("NativeAd", "addClickTrackerUrl: " + clickTrackerUrl);
        if (clickTrackerUrls == null) {
            clickTrackerUrls = new ArrayList<>();
        }
        clickTrackerUrls.add(clickTrackerUrl);
    }

    private void addImpressionTrackerUrl(String impressionTrackerUrl) {
        AdsLog.iTag("NativeAd", "addImpressionTrackerUrl: " + impressionTrackerUrl);
        if (impressionTrackerUrls == null) {
            impressionTrackerUrls = new ArrayList<>();
        }
        impressionTrackerUrls.add(impressionTrackerUrl);
    }

    private void addViewableMrc50Url(String viewableMrc50Url) {
        AdsLog.iTag("NativeAd", "addViewableMRC50Request: " + viewableMrc50Url);

        if (viewableMrc50Urls == null) {
            viewableMrc50Urls = new ArrayList<>();
        }

        viewableMrc50Urls.add(viewableMrc50Url);
    }

    private void addViewableMrc100Url(String viewableMrc100Url) {
        AdsLog.iTag("NativeAd", "addViewableMRC100Request: " + viewableMrc100Url);

        if (viewableMrc100Urls == null) {
            viewableMrc100Urls = new ArrayList<>();
        }

        viewableMrc100Urls.add(viewableMrc100Url);
    }

    private void addViewableVideo50Url(String viewableVideo50Url) {
        AdsLog.iTag("NativeAd", "addViewableVideo50Request: " + viewableVideo50Url);

        if (viewableVideo50Urls == null) {
            viewableVideo50Urls = new ArrayList<>();
        }

        viewableVideo50Urls.add(viewableVideo50Url);
    }

    /**
     * Needs both parsed impression URLs and a visibility tracker, so it only has an effect after
     * registerViews has created the tracker. It creates one ImpressionTracker per URL, all sharing
     * that visibility tracker, and replaces any list built by an earlier call.
     */
    private void trackImpressions(final View view) {
        if (impressionTrackerUrls == null || viewTracker == null) {
            return;
        }

        impressionTrackers = new ArrayList<>();
        for (String url : impressionTrackerUrls) {

            ImpressionTracker impressionTracker = ImpressionTracker.create(view.getContext(),
                    url, viewTracker, () -> {
                TaskManager.getInstance().runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                    }
                });
            });

            impressionTrackers.add(impressionTracker);
        }
    }

    /**
     * With no click URL the tap does nothing, and no click trackers fire. When the URL opens,
     * onAdClicked is posted and the click trackers are started on every successful tap; when no
     * activity can handle it, neither happens.
     */
    private void handleClick(View v) {
        if (clickUrl == null || clickUrl.isEmpty()) {
            return;
        }

        boolean success = openUrl(v.getContext(), clickUrl);
        if (success) {
            TaskManager.getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            handleClickTrackers(v.getContext());
        }
    }

    /**
     * Fires an ACTION_VIEW intent for the URL with FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when starting an activity from a non-Activity context. Only ActivityNotFoundException turns
     * into false. On success, onAdClosed is posted to the main thread before the method returns
     * true.
     */
    private boolean openUrl(final Context context, final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            AdsUtils.startActivity(context, intent);
            TaskManager.getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            });
        } catch (ActivityNotFoundException ex) {
            return false;
        }

        return true;
    }

    /**
     * Starts one ClickTracker per stored URL, in the order they were parsed: top-level link
     * trackers first, then those from link assets.
     */
    private void handleClickTrackers(Context context) {
        if (clickTrackerUrls == null) {
            return;
        }

        for (String trackerUrl : clickTrackerUrls) {
            AdsLog.iTag("NativeAd", "handle click tracker: %s", trackerUrl);
            ClickTracker.start(context, trackerUrl);
        }
    }

    /**
     * The headline is backed by the title asset text.
     */
    @Override
    public String getHeadline() {
        return title;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getAdvertiser() {
        return advertiser;
    }

    @Override
    public String getCallToAction() {
        return callToAction;
    }

    @Override
    public Double getStarRating() {
        return starRating;
    }

    @Override
    public Image getIcon() {
        return icon;
    }

    @Override
    public Image getImage() {
        return mainImage;
    }

    /**
     * Stops and drops the visibility tracker, so a later registerViews creates a fresh one. It
     * also clears the view reference and the listener, which silences callbacks still pending on
     * the main thread.
     */
    @Override
    public void release() {
        super.release();

        if (viewTracker != null) {
            viewTracker.stop();
            viewTracker = null;
        }

        registeredView.clear();
        listener = null;
    }

    /**
     * Does nothing unless a root view and at least one clickable asset view are given. The root
     * and every non-null asset view share handleClick, so a tap on any of them opens the same
     * click URL. Each list element is cast to View, so a non-View element throws
     * ClassCastException.
     */
    @Override
    public void registerViews(View rootView, List clickableAssetViews) {
        if (rootView == null || clickableAssetViews == null || clickableAssetViews.isEmpty()) {
            AdsLog.wTag("NativeAd", "registerView not going on next!");
            return;
        }

        // The visibility tracker has to exist before trackImpressions, which returns early when it
        // is null. Calling this again stops the old tracker before replacing it.
        if (this.viewTracker != null) {
            this.viewTracker.stop();
        }
        this.viewTracker = ViewVisibilityTracker.create(rootView);
        trackImpressions(rootView);

        // Replaces the previous reference, so after a second call only the newest root view is
        // held.
        registeredView = new WeakReference<>(rootView);
        rootView.setOnClickListener(this::handleClick);
        for (Object clickableAssetView : clickableAssetViews) {
            View assetView = (View) clickableAssetView;
            if (assetView != null) {
                assetView.setOnClickListener(this::handleClick);
            }
        }
    }

    /**
     * Holds the ad strongly for as long as the cache keeps the listener. On timeout it drops only
     * the impression tracker list; the visibility tracker and the URL lists stay, so a later
     * registerViews builds the trackers again.
     */
    static class CacheExpiryListener implements NativeCacheManager.TimeoutListener {

        private final RtbNativeAd owner;

        public CacheExpiryListener(RtbNativeAd owner) {
            this.owner = owner;
        }

        @Override
        public void onTimeout() {
            AdsLog.iTag("NativeAd", "onCacheExpired");
            owner.impressionTrackers = null;
        }
    }

    /**
     * OpenRTB native 1.2 image asset types.
     */
    enum ImageType {
        /**
         * Only these two codes map directly to a slot; any other image type falls through to the
         * size-based inference in create.
         */
        ICON(1), MAIN(3);

        private final int value;

        ImageType(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * OpenRTB native 1.2 data asset types.
     */
    enum DataType {
        /**
         * Codes not listed here are logged and skipped by create.
         */
        SPONSORED(1), DESC(2), RATING(3), CTA(12);

        private final int value;

        DataType(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * OpenRTB native 1.2 event tracker events.
     */
    enum EventType {
        /**
         * Each event maps to its own URL list in create; other event codes are logged and dropped.
         */
        IMPRESSION(1), MRC50(2), MRC100(3), VIDEO50(4);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * OpenRTB native 1.2 event tracker methods.
     */
    enum TrackerMethod {
        /**
         * The JS method is accepted only for tracker text starting with "<script"; any method
         * other than these two is logged as unsupported.
         */
        IMAGE(1), JS(2);

        private final int value;

        TrackerMethod(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }
}
