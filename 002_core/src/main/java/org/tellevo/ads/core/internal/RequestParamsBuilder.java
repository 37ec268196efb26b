/*
 * Assembles the JSON body of an ad request by running a fixed sequence of modifiers over one
 * BidRequest and serialising the result. Device and config services are fetched from the module
 * manager when the builder is created and passed into the modifiers that need them.
 */
package org.tellevo.ads.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;

/**
 * 表示广告请求参数的构造器
 */
public class RequestParamsBuilder {

    private final BidRequest params;
    private final BidAd adRequest;

    private final IDeviceInfoService deviceInfoService = ModuleManager.getInstance()
            .getService(IDeviceInfoService.class);
    private final IConfigService configService = ModuleManager.getInstance()
            .getService(IConfigService.class);

    /**
     * 请求参数的构造器
     * @param adRequest BidAd
     */
    public RequestParamsBuilder(BidAd adRequest) {
        this.adRequest = adRequest;
        this.params = new BidRequest();
    }

    /**
     * 填充请求参数到BidRequest中
     */
    private void runProcessors() {
        //执行所有处理器过程
        for (AdRequestModifier processor : createProcessors()) {
            processor.apply(params);
        }
    }

    /**
     * 返回所有的处理器过程列表,一个请求的组装需要依次通过这个过程列表
     * @return 处理器列表
     */
    private List<AdRequestModifier> createProcessors() {
        List<AdRequestModifier> processors = new ArrayList<>();
        //测试者模式判断
        boolean isDebug = configService != null && configService.isDebuggerEnabled();

        // Modifiers run in list order against the same BidRequest, so each one sees what the
        // earlier ones wrote.
        processors.add(new TestModeRequestDecorator(isDebug));
        processors.add(new DeviceRequestFiller(adRequest, deviceInfoService));
        processors.add(new AppInfoEnricher(deviceInfoService, configService));
        processors.add(new DeviceInfoEnricher(deviceInfoService));
        processors.add(new DeviceInfoRequestFiller(deviceInfoService));
        processors.add(new CoppaRequestFiller());
        return processors;
    }

    /**
     * 构造出请求的json参数
     */
    public String buildRequestParams() {
        // Each call builds a new processor list but applies it to the same params object, so
        // calling this twice runs every modifier on that object again.
        runProcessors();
        String json = "";
        try {
            JSONObject jsonObject = params.toJson();
            // An empty JSON object and a serialisation error both yield an empty string, which
            // callers cannot tell apart.
            if (jsonObject.length() > 0) {
                json = jsonObject.toString();
            }
        } catch (Exception e) {
            AdsLog.e("build request params has error: %s", e.getMessage());
        }
        return json;
    }
}
