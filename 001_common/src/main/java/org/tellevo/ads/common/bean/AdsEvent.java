/*
 * Builds analytics event records for ad activity. Static factories pick an event type and source,
 * and the private constructor stamps the time and default extras. Setters then fill in app, device
 * and ad details before build() flattens everything into a map. Top-level keys hold identifiers
 * that are emitted only when not blank, while a nested "extra" map collects free-form values such
 * as format, channel, status and reason. Every ad factory goes through createEvent, which sets
 * unit id, format and channel before returning, so the format- and channel-derived extras exist
 * before any caller sees the event.
 */
package org.tellevo.ads.common.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.tellevo.ads.common.utils.StringUtils;

public class AdsEvent implements Serializable {

    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every event, so it is
     * only used while holding its own lock.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @NonNull
    private final String eventName;

    @NonNull
    private final String sourceName;

    /**
     * Stays empty when no channel is given, as for SDK-sourced events. build() then finds no SITE
     * match and reports a price of 0.
     */
    @NonNull
    private String channelName = "";

    @Nullable
    private String appId;

    @Nullable
    private String appVersion;

    @Nullable
    private String sdkVersion;

    @Nullable
    private String deviceId;

    @Nullable
    private String googleAdId;

    @Nullable
    private String adUnitId;

    /**
     * Defaults to USD; build() omits it only if a caller sets a blank currency.
     */
    @NonNull
    private String currency = "USD";

    /**
     * Kept as the label rather than the AdsFormat, so getAdFormat resolves it back through
     * AdsFormat.formatFromName.
     */
    @Nullable
    private String adFormatLabel;

    /**
     * Reported by build() only for the SITE channel; every other channel reports 0.
     */
    private float price;
    /**
     * Created lazily by setExtra or setExtras. The constructor always calls setExtra, so the map
     * exists on every constructed event. build() puts this same map object into its result.
     */
    @Nullable
    private Map extras;


    // Ad

    @NonNull
    public static AdsEvent buildCrashEvent(@NonNull String reason) {
        // Crash events get no unit id, format or channel_name, only the reason extra plus the
        // constructor's event_time, source and ad_overload.
        final AdsEvent event = new AdsEvent(AdsEventType.CRASH, AdsSource.SDK);
        event.setReason(reason);
        return event;
    }

    @NonNull
    public static AdsEvent buildAdSdkRequestEvent(@NonNull AdsFormat format,
                                                  @NonNull String unitId) {
        // SDK-level events pass a null channel, so channel_name is recorded as an empty string.
        return createEvent(AdsEventType.AD_REQUEST, AdsSource.SDK, null, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdChannelRequestEvent(@NonNull AdsChannel channel,
                                                      @NonNull AdsFormat format,
                                                      @NonNull String unitId) {
        return createEvent(AdsEventType.AD_REQUEST, AdsSource.CHANNEL, channel, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdSdkResponseEvent(@NonNull AdsFormat format,
                                                   @NonNull String unitId,
                                                   @NonNull AdsEventResponse response) {
        // The response label, for example onAdLoaded, is stored in extras under status.
        final AdsEvent event = createEvent(AdsEventType.AD_RESPONSE, AdsSource.SDK, null, format, unitId);
        event.setResponse(response);
        return event;
    }

    @NonNull
    public static AdsEvent buildAdChannelResponseEvent(@NonNull AdsChannel channel,
                                                       @NonNull AdsFormat format,
                                                       @NonNull String unitId,
                                                       @NonNull AdsEventResponse response) {
        final AdsEvent event = createEvent(AdsEventType.AD_RESPONSE, AdsSource.CHANNEL, channel, format, unitId);
        event.setResponse(response);
        return event;
    }

    @NonNull
    public static AdsEvent buildAdDisplayEvent(@NonNull AdsChannel channel,
                                               @NonNull AdsFormat format,
                                               @NonNull String unitId) {
        return createEvent(AdsEventType.AD_DISPLAY, AdsSource.CHANNEL, channel, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdDisplayFailureEvent(@NonNull AdsChannel channel,
                                                      @NonNull AdsFormat format,
                                                      @NonNull String unitId) {
        return createEvent(AdsEventType.AD_DISPLAY_FAILURE, AdsSource.CHANNEL, channel,
                format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdImpressionEvent(@NonNull AdsChannel channel,
                                                  @NonNull AdsFormat format,
                                                  @NonNull String unitId) {
        return createEvent(AdsEventType.AD_IMPRESSION, AdsSource.CHANNEL, channel, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdClickEvent(@NonNull AdsChannel channel,
                                             @NonNull AdsFormat format,
                                             @NonNull String unitId) {
        return createEvent(AdsEventType.AD_CLICK, AdsSource.CHANNEL, channel, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdExpiredEvent(@NonNull AdsChannel channel,
                                               @NonNull AdsFormat format,
                                               @NonNull String unitId) {
        return createEvent(AdsEventType.AD_EXPIRED, AdsSource.CHANNEL, channel, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdHiddenEvent(@NonNull AdsChannel channel,
                                              @NonNull AdsFormat format,
                                              @NonNull String unitId) {
        return createEvent(AdsEventType.AD_HIDDEN, AdsSource.CHANNEL, channel, format, unitId);
    }

    @NonNull
    public static AdsEvent buildAdRewardEvent(@NonNull AdsChannel channel,
                                              @NonNull AdsFormat format,
                                              @NonNull String unitId) {
        return createEvent(AdsEventType.AD_EARNED_REWARD, AdsSource.CHANNEL, channel, format, unitId);
    }


    // Impl

    @NonNull
    private static AdsEvent createEvent(@NonNull AdsEventType eventType,
                                        @NonNull AdsSource source,
                                        @Nullable AdsChannel channel,
                                        @NonNull AdsFormat format,
                                        @NonNull String unitId) {
        // setChannel is always called here, even with a null channel, so every event from a
        // factory carries a channel_name extra.
        final AdsEvent event = new AdsEvent(eventType, source);
        event.setAdUnitId(unitId);
        event.setAdFormat(format);
        event.setChannel(channel);
        return event;
    }

    private AdsEvent(@NonNull AdsEventType eventType, @NonNull AdsSource source) {
        // Only the names are kept; the type is recovered on demand through
        // AdsEventType.formatFromName in getEventFormat.
        eventName = eventType.getName();
        sourceName = source.getName();

        synchronized (dateFormat) {
            // Stamps the creation time as text in the yyyy-MM-dd HH:mm:ss pattern, using the
            // formatter's default time zone.
            setExtra("event_time", dateFormat.format(System.currentTimeMillis()));
        }
        setExtra("source", sourceName);
        // Starts at 0; setAdOverload overwrites it with 1.
        setExtra("ad_overload",0);
    }

    private void setChannel(@Nullable AdsChannel channel) {
        // A null channel leaves channelName as it was (empty unless set before), but channel_name
        // is still written to extras.
        if (channel != null) {
            channelName = channel.getName();
        }
        setExtra("channel_name", channelName);
    }

    private void setResponse(@NonNull AdsEventResponse response) {
        setExtra("status", response.getLabel());
    }

    @Nullable
    public AdsEventType getEventFormat() {
        // Returns null, with an error log, for a name outside the predefined types, such as one
        // made through AdsEventType's public constructor.
        return AdsEventType.formatFromName(eventName);
    }

    public void setAppId(@NonNull String appId) {
        this.appId = appId;
    }

    public void setAppVersion(@NonNull String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(@NonNull String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdPrice(float price) {
        this.price = price;
    }

    public void setAdOverload() {
        setExtra("ad_overload", 1);
    }

    public void setAdCurrency(@NonNull String currency) {
        this.currency = currency;
    }

    public void setAdFormat(@NonNull AdsFormat format) {
        // Reference comparison means only the shared INTERSTITIAL_H5 and REWARDED_H5 constants are
        // tagged no_floor_price. Every other instance, including a custom AdsFormat, is tagged
        // floor_price.
        adFormatLabel = format.getLabel();
        setExtra("format", format.getLabel());

        setExtra("ecpm_type",(format == AdsFormat.INTERSTITIAL_H5 || format == AdsFormat.REWARDED_H5) ? "no_floor_price" : "floor_price");
    }

    @Nullable
    public AdsFormat getAdFormat() {
        // Returns null when no format was set, or when the label is unknown to formatFromName; an
        // unknown label is also logged.
        return AdsFormat.formatFromName(adFormatLabel);
    }

    public void setGoogleAdId(@NonNull String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReason(@NonNull String reason) {
        setExtra("reason", reason);
    }

    public void setAppBundle(@NonNull String appBundle) {
        setExtra("app_bundle", appBundle);
    }

    public void setDeviceBrand(@NonNull String deviceBrand) {
        setExtra("device_brand", deviceBrand);
    }

    public void setDeviceManufacturer(@NonNull String deviceManufacturer) {
        setExtra("device_manufacturer", deviceManufacturer);
    }

    public void setDeviceModel(@NonNull String deviceModel) {
        setExtra("device_model", deviceModel);
    }

    public void setOsName(@NonNull String osName) {
        setExtra("os_name", osName);
    }

    public void setOsVersion(@NonNull String osVersion) {
        setExtra("os_version", osVersion);
    }

    public void setExtra(@NonNull String key, Object value) {
        // Later calls with the same key overwrite earlier values. For example, setExtra("source",
        // ...) replaces the constructor's value.
        if (extras == null) {
            extras = new HashMap();
        }
        extras.put(key, value);
    }

    public void setExtras(@NonNull Map<String, Object> values) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        // Merges the given entries; keys that already exist are replaced.
        extras.putAll(values);
    }

    @NonNull
    @Override
    public String toString() {
        // Unset nullable fields print as the text null; formatting uses the default locale.
        return String.format(
                "Event{eventName='%s', adSource='%s', adChannel='%s', adFormat='%s', appId='%s', " +
                        "appVersion='%s', sdkVersion='%s', adUnitId='%s'}",
                eventName,
                sourceName,
                channelName,
                adFormatLabel,
                appId,
                appVersion,
                sdkVersion,
                adUnitId);
    }

    @NonNull
    public Map<String, Object> build() {
        // A fresh top-level map is built on each call, but the nested extra map is the event's own
        // map, so later setExtra calls show up in maps already returned.
        final Map<String, Object> dataMap = new HashMap<>();

        dataMap.put("event_name", eventName);

        if (StringUtils.isNotBlank(appId)) {
            dataMap.put("app_id", appId);
        }
        if (StringUtils.isNotBlank(appVersion)) {
            dataMap.put("app_version", appVersion);
        }
        if (StringUtils.isNotBlank(sdkVersion)) {
            dataMap.put("sdk_version", sdkVersion);
        }
        if (StringUtils.isNotBlank(deviceId)) {
            dataMap.put("device_id", deviceId);
        }
        if (StringUtils.isNotBlank(googleAdId)) {
            dataMap.put("gaid", googleAdId);
        }
        if (StringUtils.isNotBlank(adUnitId)) {
            dataMap.put("adunit_id", adUnitId);
        }

        // Price is sent only when the channel name resolves to SITE (h5). A google event with
        // price 1.5 is sent with 0, and the value is a Float for SITE but an Integer 0 otherwise.
        if (AdsChannel.formatFromName(channelName) == AdsChannel.SITE) {
            dataMap.put("price", price);
        } else {
            dataMap.put("price", 0);
        }
        if (StringUtils.isNotBlank(currency)) {
            dataMap.put("currency", currency);
        }

        // The constructor always adds extras, so for a constructed event this branch is taken.
        if (extras != null) {
            dataMap.put("extra", extras);
        }

        return dataMap;
    }
}
