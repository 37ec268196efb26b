/*
 * Finds the implementations of a service type listed under META-INF/services, using the standard
 * ServiceLoader, which instantiates each one. It then logs which classes were found. A
 * LinkedHashSet keeps discovery order and drops instances that are equal.
 */
package org.tellevo.ads.common.internal;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ServiceLoader;
import java.util.Set;

import org.tellevo.ads.common.log.AdsLog;

abstract class ServiceLoaderHelper {

    public static Set loadServices(Class service) {
        AdsLog.iTag("ModuleManager", "正在通过 resource 装载 service: " + service.getName());
        // 搜索路径 META-INF/services/
        Iterator it = ServiceLoader.load(service).iterator();
        Set set = new LinkedHashSet();

        while (it.hasNext()) {
            set.add(it.next());
        }

        if (set.isEmpty()) {
            AdsLog.e("通过 resources 没有发现服务: " + service.getName() + " ！");
        } else {
            AdsLog.iTag("ModuleManager", "通过 resources 装载服务: " + service.getName() + " 成功！");
            AdsLog.iTag("ModuleManager", "发现 service 的实现列表：");
            Iterator iterator = set.iterator();

            while (iterator.hasNext()) {
                Object o = iterator.next();
                AdsLog.iTag("ModuleManager", "\t\t" + o.getClass().getCanonicalName());
            }
        }

        // Returns null rather than an empty set. ServiceRegistry's cacheServices relies on that
        // null to log the failure and leave its cache untouched.
        return set.isEmpty() ? null : set;
    }
}
