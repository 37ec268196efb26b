/*
 * Copies carrier code, carrier name and connection type from the device info service into the bid
 * request's device object. Each field is overwritten only when the service gives a usable value,
 * so otherwise the device's existing value stays.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.NetworkUtils;
import org.tellevo.ads.common.utils.StringUtils;

public class DeviceInfoRequestFiller extends AdRequestModifier {
    private final IDeviceInfoService deviceInfoService;

    public DeviceInfoRequestFiller(IDeviceInfoService deviceInfoService) {
        this.deviceInfoService = deviceInfoService;
    }

    @Override
    public void apply(BidRequest request) {
        DeviceInfo device = request.getDevice();
        // A null service leaves the device untouched.
        if(deviceInfoService != null) {
            String mccmnc = deviceInfoService.getMccMnc();
            if(StringUtils.isNotBlank(mccmnc)) {
                device.mccmnc = mccmnc;
            }
            String carrier = deviceInfoService.getCarrier();
            if(StringUtils.isNotBlank(carrier)) {
                device.carrier = carrier;
            }
            NetworkUtils.NetworkType networkType = deviceInfoService.getNetworkType();
            // NETWORK_NO is skipped, so an offline reading never replaces the connection type; any
            // other type stores its numeric value.
            if(networkType != NetworkUtils.NetworkType.NETWORK_NO) {
                device.connectionType = networkType.value;
            }
        }
    }
}
