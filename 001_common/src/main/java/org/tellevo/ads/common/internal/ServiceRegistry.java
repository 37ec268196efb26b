package org.tellevo.ads.common.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.spi.IService;

/**
 * Process-wide cache of service implementations, keyed by interface class name.
 */
public class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();
    public static ServiceRegistry getInstance(){ return instance; }
    private ServiceRegistry(){}

    private static final Object lock = new Object();
    private final Map<String, Set<IService>> services = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private void cacheServices(final Class service) {
        Set<IService> classes = ServiceLoaderHelper.loadServices(service);
        if (classes == null) {
            AdsLog.e("Service: " + service.getName() + "装载失败！");
            return;
        }
        services.put(service.getName(), classes);
    }

    /**
     * reload=true always reloads from ServiceLoader and replaces the cache. False loads
     * only on the first request, with a check inside the lock so two threads do not both load.
     * Returns a fresh list, which is empty when nothing is found.
     */
    public List getServices(final Class service, boolean reload) {
        if (reload) {
            synchronized (lock) {
                cacheServices(service);
            }
        }
        // 先从 map 表中取出已缓存的数据
        else if (!services.containsKey(service.getName())) {
            synchronized (lock) {
                // 确认是否重复填充数据
                if (!services.containsKey(service.getName())) {
                    cacheServices(service);
                }
            }
        }

        Set<IService> values = services.get(service.getName());
        if (values != null) {
            return new ArrayList<>(values);
        }

        return new ArrayList<>();
    }
}
