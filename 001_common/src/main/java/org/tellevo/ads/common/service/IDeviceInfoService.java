package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.utils.NetworkUtils;

/**
 * Collects app, device and network facts; the config and privacy services may be null.
 */
public interface IDeviceInfoService extends IService {

    void initialize(@NonNull Context context, @Nullable IConfigService configService, @Nullable IPrivacyService privacyService);

    @NonNull
    String getUserAgent();

    //Application相关信息
    @NonNull
    String getAppPackageName(); // 获取套件名

    @NonNull
    String getAppName(); // 获取应用名

    @NonNull
    String getAppVersion(); // 应用版本号

    //设备相关信息
    @NonNull
    String getGoogleAdId(); // 获取设备iFa

    boolean isGoogleAdTrackingEnabled();

    @NonNull
    String getDeviceId(); // 获取或者设备的id

    @NonNull
    String getDeviceManufacturer(); // 获取设备的厂商

    @NonNull
    String getDeviceBrand(); // 设备的品牌

    @NonNull
    String getDeviceModel();

    @NonNull
    String getMccMnc(); // 获取运营商信息

    @NonNull
    String getCarrier(); // 运营商

    /**
     * Same type enum the network receiver reports.
     */
    @NonNull
    NetworkUtils.NetworkType getNetworkType();

    boolean deviceIsEmulator();

    /**
     * True when the device is treated as a tablet.
     */
    boolean deviceIsTablet();

    float getDeviceDensity(); // 密度

    int getDeviceOrientation(); // 获取屏幕方向

    @NonNull
    String getOsName(); // 操作系统名字

    @NonNull
    String getOsVersion();

    int getScreenWidth();

    int getScreenHeight();

    /**
     * Applies the debugger setting: the device is a test device on an emulator or while the
     * debugger is on, and not otherwise.
     */
    void changeDeviceDebugger();
}
