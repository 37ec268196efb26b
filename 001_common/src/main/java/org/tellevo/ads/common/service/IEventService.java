package org.tellevo.ads.common.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.module.spi.IService;

/**
 * Contract for collecting ad events and uploading them: addEvent queues an event, sendEvent
 * triggers an upload, and pause, resume and destroy control the service's lifecycle.
 */
public interface IEventService extends IService {

    /**
     * Any of the four supporting services may be null.
     */
    void initialize(@Nullable ICacheService cacheService, @Nullable IDeviceInfoService deviceInfoService,
                    @Nullable IRequestService requestService, @Nullable IConfigService configService);

    void addEvent(@NonNull AdsEvent event);

    void sendEvent();

    void pause();

    void resume();

    void destroy();
}
