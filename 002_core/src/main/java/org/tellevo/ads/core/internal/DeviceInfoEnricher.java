/*
 * Fills the request's device record from the device-info service. It sets screen size, density, ad
 * ID, tracking limit, device ID with its hashes, device type, make, model, OS and language. With
 * no service, the record is left as it was.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.StringUtils;

public class DeviceInfoEnricher extends AdRequestModifier {

    private final IDeviceInfoService deviceInfoService;

    public DeviceInfoEnricher(IDeviceInfoService deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    @Override
    public void apply(BidRequest request) {
        DeviceInfo deviceInfo = request.getDevice();
        if (deviceInfoService != null) {
            deviceInfo.pxRatio = deviceInfoService.getDeviceDensity();
            int screenWidth = deviceInfoService.getScreenWidth();
            int screenHeight = deviceInfoService.getScreenHeight();
            // A non-positive size counts as unknown and leaves any earlier width or height in
            // place.
            if (screenWidth > 0) {
                deviceInfo.width = screenWidth;
            }

            if (screenHeight > 0) {
                deviceInfo.height = screenHeight;
            }

            String googleAdId = deviceInfoService.getGoogleAdId();
            if (StringUtils.isNotBlank(googleAdId)) {
                deviceInfo.ifa = googleAdId;
            }

            // lmt is 0 exactly when isGoogleAdTrackingEnabled() is true.
            deviceInfo.lmt = deviceInfoService.isGoogleAdTrackingEnabled() ? 0 : 1;

            String uuid = deviceInfoService.getDeviceId();
            if (StringUtils.isNotBlank(uuid)) {
                deviceInfo.deviceId = uuid;
                // Both hashes come from the same ID string, so deviceid, dpidmd5 and dpidsha1
                // describe one device. A blank ID sets none of the three.
                deviceInfo.dpidMd5 = StringUtils.encryptMD5(uuid);
                deviceInfo.dpidSha1 = StringUtils.encryptSHA1(uuid);
            }

            // Only 5 (tablet) or 4 (mobile) is set here; the combined code 1 is never used.
            if (deviceInfoService.deviceIsTablet()) {
                deviceInfo.deviceType = DeviceInfo.DeviceType.TABLET.code;
            } else {
                deviceInfo.deviceType = DeviceInfo.DeviceType.MOBILE.code;
            }

            deviceInfo.make = deviceInfoService.getDeviceManufacturer();
            deviceInfo.model = deviceInfoService.getDeviceModel();
            deviceInfo.os = deviceInfoService.getOsName();
            deviceInfo.osVersion = deviceInfoService.getOsVersion();
            deviceInfo.language = Locale.getDefault().getLanguage();
            deviceInfo.userAgent = deviceInfoService.getUserAgent();
        }
    }
}
