/*
 * Builds the SDK's error values: each static factory pairs one fixed integer code with a preset
 * English message, and callers read both back through the getters. An instance holds only those
 * two final fields, so it never changes after construction. Two errors are equal only when code
 * and message both match, so one code can carry different texts, as the two initialize-failure
 * factories do. toString gives a compact form for logs.
 */
package org.tellevo.ads.common.error;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.Objects;

/**
 * Codes in the list start at 100, but the public constructor accepts any code, so callers are not
 * limited to the list.
 */
public class AdsError {

    // The SDK encountered an internal error.
    private static final int ERROR_CODE_INTERNAL_ERROR = 100;
    // An App Id was not found in the manifest meta-data or at initialization.
    private static final int ERROR_CODE_NO_APP_ID = 101;
    // There is no google ads dependency in project.
    private static final int ERROR_CODE_NO_ADS = 102;
    // The configured SDK app id is invalid.
    private static final int ERROR_CODE_INVALID_APPID = 103;
    // The SDK was unable to initialize.
    private static final int ERROR_CODE_SDK_INITIALIZE_FAIL = 104;
    // The SDK has not yet completed its initialization.
    private static final int ERROR_CODE_SDK_NOT_INITIALIZE = 105;
    // The ad unit id has an error.
    private static final int ERROR_CODE_INVALID_ADUNITID = 106;
    // The ad container view is null.
    private static final int ERROR_CODE_CONTAINER_VIEW_ERROR = 107;
    // The media player reported an error.
    private static final int ERROR_CODE_MEDIA_PLAYER_ERROR = 108;
    // The ad tag url is empty.
    private static final int ERROR_FETCHING_AD_BASED_ON_TAG = 109;
    // Error reported by Google ads; shares its code with ERROR_CONTEXT.
    private static final int ERROR_DOWNLOAD_AD_TAG_URL = 110;
    // The context used to request the ads is not usable.
    private static final int ERROR_CONTEXT = 110;
    // The activity used is not usable.
    private static final int ERROR_ACTIVITY = 111;
    // Ad not ready to show.
    private static final int ERROR_AD_IS_NOT_READY = 112;
    // Ad not ready to display.
    private static final int ERROR_AD_IS_NOT_READY_DISPLAY = 113;
    // Ad has expired.
    private static final int ERROR_AD_IS_EXPIRED = 114;
    /**
     * Code used by createAdNotFillError.
     */
    private static final int ERROR_AD_IS_NOT_FILL = 115;
    /**
     * Code used by createNativeAdViewError, when an ad view cannot be created.
     */
    private static final int ERROR_CREATE_RENDER_VIEW = 116;
    /**
     * Code used by createAdRenderError.
     */
    private static final int ERROR_AD_RENDER = 117;
    /**
     * Code used by createAdLoadTimeoutError.
     */
    private static final int ERROR_AD_LOAD_TIMEOUT = 118;


    @NonNull
    public static AdsError createInternalError() {
        return new AdsError(ERROR_CODE_INTERNAL_ERROR, "Internal Error");
    }

    @NonNull
    public static AdsError createNoAppIdError(@Nullable String metaDataKey, @NonNull String initializeClass) {
        String errorMessage;
        // TextUtils.isEmpty treats null and "" alike. Either one picks the message that only
        // points at the initialize call. Otherwise the key is named as well, so metaDataKey "k"
        // with initializeClass "Sdk" gives a message naming android:name="k" and
        // Sdk.getInstance(...).
        if (TextUtils.isEmpty(metaDataKey)) {
            errorMessage = String.format("Unable to find SDK App Id. Please Call %s.getInstance(context, \"appId\").initialize(listener).", initializeClass);
        } else {
            errorMessage = String.format("Unable to find SDK App Id. Please add meta-data android:name=\"%s\" android:value=\"YOUR_SDK_APP_ID_HERE\" into AndroidManifest.xml. Or Please Call %s.getInstance(context, \"appId\").initialize().", metaDataKey, initializeClass);
        }

        return new AdsError(ERROR_CODE_NO_APP_ID, errorMessage);
    }

    @NonNull
    public static AdsError createNoAdsError() {
        return new AdsError(ERROR_CODE_NO_ADS, "Unable to find Google Ads Dependency. Please add \"com.google.android.gms:play-services-ads:x:x:x\" dependency into build.gradle.");
    }

    @NonNull
    public static AdsError createAppIdInvalidError() {
        return new AdsError(ERROR_CODE_INVALID_APPID, "SDK App Id Invalid Configuration");
    }

    @NonNull
    public static AdsError createSdkInitializeFailError() {
        return new AdsError(ERROR_CODE_SDK_INITIALIZE_FAIL, "SDK Initialize Failed");
    }

    @NonNull
    public static AdsError createSdkInitializeFailError(@NonNull String error) {
        return new AdsError(ERROR_CODE_SDK_INITIALIZE_FAIL, "SDK Initialize Failed: " + error);
    }

    @NonNull
    public static AdsError createSdkNotInitializeError() {
        return new AdsError(ERROR_CODE_SDK_NOT_INITIALIZE, "SDK Initialization Not Completed. Please complete initialization first");
    }

    @NonNull
    public static AdsError createAdUnitIdError() {
        return new AdsError(ERROR_CODE_INVALID_ADUNITID, "Ad Unit Id Has Error");
    }

    @NonNull
    public static AdsError createAdContainerViewError() {
        return new AdsError(ERROR_CODE_CONTAINER_VIEW_ERROR, "Ad Container View Is Null");
    }

    @NonNull
    public static AdsError createMediaPlayerError() {
        return new AdsError(ERROR_CODE_MEDIA_PLAYER_ERROR, "Media Player Error");
    }

    @NonNull
    public static AdsError createAdTagUrlError() {
        return new AdsError(ERROR_FETCHING_AD_BASED_ON_TAG, "Ad Tag Url Is Empty");
    }

    @NonNull
    public static AdsError createGoogleAdError(String error) {
        // The message passes through as given and may be null. Code 110 is the same code that
        // createContextError uses, so only the message tells the two apart.
        return new AdsError(ERROR_DOWNLOAD_AD_TAG_URL, error);
    }

    @NonNull
    public static AdsError createContextError() {
        return new AdsError(ERROR_CONTEXT, "Context Error");
    }

    @NonNull
    public static AdsError createActivityError() {
        return new AdsError(ERROR_ACTIVITY, "Activity Error");
    }

    @NonNull
    public static AdsError createAdNotReadyError() {
        return new AdsError(ERROR_AD_IS_NOT_READY, "Ad Not Ready");
    }

    @NonNull
    public static AdsError createAdNotReadyDisplayError() {
        return new AdsError(ERROR_AD_IS_NOT_READY_DISPLAY, "Ad Not Ready For Display");
    }

    @NonNull
    public static AdsError createAdExpiredError() {
        return new AdsError(ERROR_AD_IS_EXPIRED, "Ad Expired");
    }

    @NonNull
    public static AdsError createAdNotFillError() {
        return new AdsError(ERROR_AD_IS_NOT_FILL, "Ad Not Fill");
    }

    @NonNull
    public static AdsError createNativeAdViewError() {
        return new AdsError(ERROR_CREATE_RENDER_VIEW, "Create Ad View Error");
    }

    @NonNull
    public static AdsError createAdRenderError() {
        return new AdsError(ERROR_AD_RENDER, "Ad Render Error");
    }

    @NonNull
    public static AdsError createAdLoadTimeoutError() {
        return new AdsError(ERROR_AD_LOAD_TIMEOUT, "Ad Load Timeout");
    }

    private final int errorCode;
    private final String errorMessage;

    /**
     * Neither argument is checked.
     */
    public AdsError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdsError)) return false;

        AdsError error = (AdsError) o;
        // Objects.equals lets two null messages compare equal without a NullPointerException.
        return errorCode == error.errorCode && Objects.equals(errorMessage, error.errorMessage);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal errors always give the same
        // hash.
        return Objects.hash(errorCode, errorMessage);
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is. For example, code
        // 118 prints as "Error{code:118, message:Ad Load Timeout}".
        return String.format(Locale.ENGLISH, "Error{code:%d, message:%s}", errorCode, errorMessage);
    }
}
