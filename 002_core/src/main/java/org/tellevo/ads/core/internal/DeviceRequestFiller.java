/*
 * Request step that stamps the device orientation onto a prepared ad slot and then attaches that
 * slot to the request.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.service.IDeviceInfoService;

public class DeviceRequestFiller extends AdRequestModifier {

    private final BidAd adData;
    private final IDeviceInfoService deviceInfoService;

    public DeviceRequestFiller(BidAd adData, IDeviceInfoService deviceInfoService) {
        this.adData = adData;
        this.deviceInfoService = deviceInfoService;
    }

    @Override
    public void apply(BidRequest request) {
        // Without a device service the ad goes out without its orientation.
        if (this.deviceInfoService != null) {
            this.adData.setOrientation(this.deviceInfoService.getDeviceOrientation());
        }
        // The same BidAd instance is attached each time apply runs, so a later apply overwrites
        // its orientation.
        request.setAd(this.adData);
    }
}
