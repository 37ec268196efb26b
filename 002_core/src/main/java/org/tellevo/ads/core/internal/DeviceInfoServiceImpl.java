/*
 * Collects device, app and advertising details for the ad SDK and serves them through the
 * device-info service interface. initialize stores a weak context and the config and privacy
 * services, then runs initDeviceInfo and changeDeviceDebugger on a worker thread, so cached fields
 * read as null, zero or false until that task finishes. When the privacy service refuses data
 * access, the device id and advertising id are not loaded and their getters return constants. The
 * user agent and device id are persisted through SpManager and reused on later launches. On an
 * emulator, or with the debugger flag on, the device is registered as an ads test device.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.auto.service.AutoService;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IPrivacyService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;
import org.tellevo.ads.common.utils.SpManager;
import org.tellevo.ads.common.utils.StringUtils;

@AutoService(IDeviceInfoService.class)
public class DeviceInfoServiceImpl implements IDeviceInfoService {
    private String userAgent;
    private String googleAdId;
    private Boolean googleAdTrackingEnabled;
    private String deviceId;
    private String packageName;
    private String appName;
    private String appVersion;
    private float deviceDensity;
    private boolean deviceIsTablet;
    private boolean deviceIsEmulator;
    private int screenWidth;
    private int screenHeight;
    /**
     * Starts as an empty reference, so getters that run before initialize see null and take their
     * fallback instead of throwing.
     */
    private WeakReference<Context> context = new WeakReference<>(null);
    private TelephonyManager telephonyManager;
    private SpManager spManager;
    private IPrivacyService privacyService;
    private IConfigService configService;

    @Override
    public void initialize(@NonNull Context context,
                           @Nullable IConfigService configService,
                           @Nullable IPrivacyService privacyService) {
        this.context = new WeakReference<>(context);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.privacyService = privacyService;
        this.configService = configService;
        spManager = SpManager.getInstance(context);
        // The order matters: changeDeviceDebugger reads deviceId, which initDeviceInfo sets only
        // when privacy access is granted.
        TaskManager.getInstance().runWorkThread(() -> {
            initDeviceInfo(context);
            changeDeviceDebugger();
        });
    }

    private void initDeviceInfo(@NonNull Context context) {
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        PackageInfo packageInfo = fetchPackageInfo(context);
        // loadUserAgent depends on spManager, which initialize assigns before it schedules this
        // task.
        userAgent = loadUserAgent();
        packageName = readPackageName(context);
        // This must follow readPackageName, because readAppName looks the package up by the
        // packageName field.
        appName = readAppName(context);
        appVersion = readAppVersion(packageInfo);
        deviceDensity = metric.density;
        deviceIsTablet = isTabletDevice(context);
        screenWidth = readScreenWidth(wm);
        screenHeight = readScreenHeight(wm);
        deviceIsEmulator = checkEmulator();
        // A null privacy service also skips loading here, but the getters treat null as allowed
        // and load the ids lazily on their first call.
        if (privacyService != null && privacyService.checkDeviceDataAccess()) {
            AdsLog.iTag("DeviceService", "Start Loading Device Id And Google Ad Id.");
            deviceId = loadDeviceId();
            loadGoogleAdId();
        } else {
            AdsLog.wTag("DeviceService", "Skipping Loading Device Id And Google Ad Id.");
        }
    }

    @NonNull
    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    @Override
    public String getAppPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public String getAppName() {
        return appName;
    }

    @NonNull
    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @NonNull
    @Override
    public String getGoogleAdId() {
        // Once privacy access is refused, the loaded id is never returned, even if one was read
        // earlier.
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return "00000000-0000-0000-0000-000000000000";
        }

        // With no id yet (never loaded, Play services missing, or the lookup failed), this call
        // retries the load on the calling thread but still answers with the constant. A later call
        // returns the id if that load succeeded.
        if (googleAdId == null) {
            loadGoogleAdId();
            return "00000000-0000-0000-0000-000000000000";
        }

        return googleAdId;
    }

    @Override
    public boolean isGoogleAdTrackingEnabled() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return false;
        }

        // Null means the advertising info was never loaded, and that case reports tracking as
        // disabled.
        return googleAdTrackingEnabled != null && googleAdTrackingEnabled;
    }

    @NonNull
    @Override
    public String getDeviceId() {
        if (privacyService != null && !privacyService.checkDeviceDataAccess()) {
            return "0000000000000000";
        }

        // Lazy load for when startup skipped it. loadDeviceId persists what it finds, so later
        // calls and launches reuse the same id.
        if (deviceId == null) {
            deviceId = loadDeviceId();
        }

        if (StringUtils.isBlank(deviceId)) {
            return "0000000000000000";
        }

        return deviceId;
    }

    @NonNull
    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @NonNull
    @Override
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    @NonNull
    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }


    @NonNull
    @Override
    public String getMccMnc() {
        // Returns empty when there is no telephony service or no operator, or when the operator
        // has three or fewer characters, because a country code alone has no network code to split
        // off.
        if (telephonyManager == null) {
            return "";
        }
        String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator == null || networkOperator.isEmpty()) {
            return "";
        }
        if (networkOperator.length() <= 3) {
            return "";
        }
        // The first three characters are the country code and the rest is the network code, so
        // 310260 becomes 310-260.
        String mcc = networkOperator.substring(0, 3);
        String mnc = networkOperator.substring(3);
        return mcc + "-" + mnc;
    }

    @NonNull
    @Override
    public String getCarrier() {
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    @NonNull
    @Override
    public NetworkUtils.NetworkType getNetworkType() {
        // The context may have been garbage-collected since initialize, so the weak reference is
        // checked before use.
        Context context = this.context.get();
        return context != null ? NetworkUtils.getNetworkType(context) : NetworkUtils.NetworkType.NETWORK_UNKNOWN;
    }

    @Override
    public boolean deviceIsEmulator() {
        return deviceIsEmulator;
    }

    @Override
    public boolean deviceIsTablet() {
        return deviceIsTablet;
    }

    @Override
    public float getDeviceDensity() {
        return deviceDensity;
    }

    @Override
    public int getDeviceOrientation() {
        Context context = this.context.get();
        if (context != null) {
            Configuration configuration = context.getResources().getConfiguration();
            return configuration != null ? configuration.orientation : Configuration.ORIENTATION_UNDEFINED;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    @NonNull
    @Override
    public String getOsName() {
        return "Android";
    }

    @NonNull
    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void changeDeviceDebugger() {
        // A null or blank id means it was never loaded, for example because privacy access was
        // refused, so the test-device configuration is left as it is.
        if (StringUtils.isBlank(deviceId)) {
            AdsLog.iTag("DeviceService", "Device Is Empty, Skipping Set Test Device.");
            return;
        }
        boolean isDebuggerOn = configService != null && configService.isDebuggerEnabled();
        // A real device with the debugger off gets an empty test-device list, which clears any id
        // registered by an earlier call.
        if (!deviceIsEmulator() && !isDebuggerOn) {
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(Collections.emptyList()).build());
            AdsLog.d("Set This Device Is Not Test Device!");
            return;
        }
        // The ads SDK receives the uppercased MD5 result of the stored id as its only test device
        // id, replacing the previous list.
        String deviceId = StringUtils.encryptMD5(this.deviceId).toUpperCase();
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(Collections.singletonList(deviceId)).build());
        AdsLog.d("Set This Device Is Test Device!");
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceService{" +
                "userAgent='" + userAgent + '\'' +
                ", googleAdId='" + googleAdId + '\'' +
                ", googleAdTrackingEnabled=" + googleAdTrackingEnabled +
                ", deviceId='" + deviceId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceDensity=" + deviceDensity +
                ", deviceIsTablet=" + deviceIsTablet +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                '}';
    }

    private String loadUserAgent() {
        // Later launches reuse the persisted value without querying WebView. A value saved once is
        // kept even if the system default changes later.
        String spUserAgent = spManager.getUserAgent();
        if (StringUtils.isNotBlank(spUserAgent)) {
            return spUserAgent;
        }
        String userAgent = buildDefaultUserAgent();
        spManager.saveUserAgent(userAgent);
        return userAgent;
    }

    private String buildDefaultUserAgent() {
        String userAgent = "";
        try {
            // If context.get() is null or WebView is unavailable, the exception is swallowed and
            // the empty string triggers the manual build below.
            userAgent = WebSettings.getDefaultUserAgent(context.get());
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(userAgent) || userAgent.contains("UNAVAILABLE")) {
            // If WebView is not available, generate the UserAgent manually
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The maker name is not repeated: with manufacturer maker, both model maker M1 and
            // model M1 produce Maker M1.
            String deviceName = model.startsWith(manufacturer) ?
                    capitalize(model) :
                    String.format(Locale.US, "%s %s", capitalize(manufacturer), model);

            userAgent = String.format(Locale.US, "Mozilla/5.0 (Linux; U; Android %s; %s)",
                    Build.VERSION.RELEASE, deviceName);
        }
        return userAgent;
    }

    private void loadGoogleAdId() {
        Context context = this.context.get();
        if (context == null) {
            AdsLog.iTag("DeviceService", "Start Load Google Id Fail: context is null.");
            return;
        }
        AdsLog.iTag("DeviceService", "Start Load Google Id...");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Only a SUCCESS status counts as available. Any other status leaves googleAdId null, so
        // getGoogleAdId tries again on its next call.
        boolean googlePlayServiceInstalled = googleApiAvailability.isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
        if (googlePlayServiceInstalled) {
            try {
                // The lookup runs on the thread that called loadGoogleAdId: the worker thread at
                // startup, or whoever calls getGoogleAdId later.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                googleAdId = adInfo.getId();
                // Tracking is enabled when the user has not limited it.
                googleAdTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
                AdsLog.iTag("DeviceService", toString());
            } catch (Throwable t) {
                AdsLog.wTag("DeviceService", "Google Ad Info and LMT Load Error! Message: " + t.getMessage());
            }
        } else {
            AdsLog.eTag("DeviceService", "Google Play Service Is Not Available...");
        }
    }

    private PackageInfo fetchPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // If the lookup fails, null is returned, which readAppVersion turns into unknown.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
        } catch (Exception ignored) {
        }
        return packageInfo;
    }

    private String readPackageName(Context context) {
        return context.getPackageName();
    }

    private String readAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // A missing package produces an empty name instead of failing initialization.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo == null ? "" : packageInfo.applicationInfo
                    .loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String readAppVersion(PackageInfo packageInfo) {
        try {
            // A null packageInfo throws here and is caught, so the result is unknown. A present
            // packageInfo can still return a null versionName.
            return packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return "unknown";
    }

    private int readScreenWidth(WindowManager wm) {
        if (null != wm) {
            Point realSize = new Point();
            // getRealSize gives the whole display size in pixels, including the area used by
            // system bars. Without a WindowManager the result is 0.
            wm.getDefaultDisplay().getRealSize(realSize);
            return realSize.x;
        }
        return 0;
    }

    private int readScreenHeight(WindowManager wm) {
        if (null != wm) {
            Point realSize = new Point();
            wm.getDefaultDisplay().getRealSize(realSize);
            return realSize.y;
        }
        return 0;
    }

    private boolean isTabletDevice(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // A smallest width of 600dp or more counts as a tablet. For example, 411dp is a phone and
        // 800dp is a tablet.
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * Once generated, the id is saved and reused, so a randomly generated id stays stable across
     * launches. Synchronized, so threads loading at once get the same id.
     */
    private synchronized String loadDeviceId() {
        String spDeviceId = spManager.getAndroidId();
        if (StringUtils.isNotBlank(spDeviceId)) {
            return spDeviceId;
        }
        String deviceId = generateDeviceId();
        spManager.saveAndroidId(deviceId);
        return deviceId;
    }

    @NonNull
    private String generateDeviceId() {
        String androidId = readAndroidId();
        AdsLog.iTag("DeviceService", "AndroidId: %s", androidId);
        // An empty result (no id, an unreadable id, or the rejected fixed value) is replaced by 16
        // random hex characters.
        if (TextUtils.isEmpty(androidId)) {
            androidId = StringUtils.getRandomHEXValue(16);
        }
        try {
            // An id that parses to the int 0, such as 0, is replaced as well. An id such as 1234
            // parses to a nonzero value and is kept. Ids with hex letters, or too long for an int,
            // throw and are kept unchanged.
            int androidIdValue = Integer.parseInt(androidId);
            if (androidIdValue == 0) {
                androidId = StringUtils.getRandomHEXValue(16);
            }
        } catch (Exception ignored) {
        }
        return androidId;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        // A string that already starts uppercase comes back unchanged. A leading digit or symbol
        // also stays the same, because toUpperCase does not change it.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private String readAndroidId() {
        try {
            // A null context or a resolver failure throws, and the catch turns it into an empty
            // id. Null and one fixed value also map to empty, so generateDeviceId replaces them.
            String androidId = Settings.Secure.getString(context.get().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // factory id
            return "9774d56d682e549c".equals(androidId) ? "" : (androidId != null ? androidId : "");
        } catch (Exception ignored) {
        }
        return "";
    }

    public boolean checkEmulator() {
        // The device counts as an emulator if any one of these four Build properties starts with a
        // listed prefix. For example, HARDWARE ranchu matches.
        return matchesAnyPrefix(Build.DEVICE, "goldfish,vbox")
                || matchesAnyPrefix(Build.HARDWARE, "ranchu,generic,vbox")
                || matchesAnyPrefix(Build.MANUFACTURER, "Genymotion")
                || matchesAnyPrefix(Build.MODEL, "Android SDK built for x86");
    }

    private boolean matchesAnyPrefix(String prop, String prefixes) {
        // The list is split on a comma plus optional spaces, so goldfish,vbox gives two prefixes.
        // An empty list matches nothing.
        List<String> prefixList = TextUtils.isEmpty(prefixes) ? Collections.emptyList() : Arrays.asList(prefixes.split(",\\s*"));
        for (String prefix : prefixList) {
            if (prop.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
