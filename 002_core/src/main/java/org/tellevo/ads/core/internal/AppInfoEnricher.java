/*
 * Fills the app block of a bid request in place, using the config and device info services, either
 * of which may be null.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.StringUtils;

public class AppInfoEnricher extends AdRequestModifier {

    private final IDeviceInfoService deviceInfoService;
    private final IConfigService configService;

    public AppInfoEnricher(IDeviceInfoService deviceInfoService, IConfigService configService) {
        this.deviceInfoService = deviceInfoService;
        this.configService = configService;
    }

    @Override
    public void apply(BidRequest request) {


        AppInfo appInfo = request.getApp();

        // Any error while reading the app id, including a Throwable thrown by the service, is
        // logged at debug level, and the remaining fields are still filled.
        try {
            if (configService != null) {
                appInfo.appId = configService.getAppId();
            }
        } catch (Throwable err) {
            AdsLog.dTag("bid", String.format(Locale.US, "load sdk app id failed: %s", err.getMessage()));
        }

        if (deviceInfoService != null) {

            String appName = deviceInfoService.getAppName();
            // A device value overwrites a field only when it is non-blank, so a value set earlier
            // survives a blank lookup.
            if (StringUtils.isNotBlank(appName)) {
                appInfo.appName = appName;
            }

            String appVersion = deviceInfoService.getAppVersion();
            if (StringUtils.isNotBlank(appVersion)) {
                appInfo.appVersion = appVersion;
            }

            String appPackage = deviceInfoService.getAppPackageName();

            if (StringUtils.isNotBlank(appPackage)) {
                appInfo.bundleId = appPackage;
            }

            // SDK source and version go into ext only when both services exist, because this check
            // sits inside the device-info branch.
            if (configService != null) {
                JsonParams extInfo = appInfo.getExtInfo();
                extInfo.putString("source", configService.getSdkName());
                extInfo.putString("ver", configService.getSdkVersion());
            }
        }
    }
}
