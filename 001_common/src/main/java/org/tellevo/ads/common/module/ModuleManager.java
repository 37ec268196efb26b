/*
 * Looks up implementations of a service interface through ServiceRegistry and returns the one
 * whose variant matches the request. Each implementation's variant comes from its runtime
 * @ServiceVariant annotation, and an unannotated class counts as "default". Every class-based
 * getService overload funnels into the three-argument form. The string-based form first resolves
 * the class with Class.forName. The single eagerly created instance also holds the application
 * context, which is set once.
 */
package org.tellevo.ads.common.module;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

import org.tellevo.ads.common.internal.ServiceRegistry;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.spi.IService;
import org.tellevo.ads.common.module.spi.ServiceVariant;

public class ModuleManager {

  /**
   * Created when the class loads, so getInstance needs no locking.
   */
  private static final ModuleManager instance = new ModuleManager();

  private Context appContext;

  public static ModuleManager getInstance() {
    return instance;
  }

  private ModuleManager() {

  }

  @Nullable
  public <T extends IService> T getService(Class<T> clazz) {
    return getService(clazz, false, "default");
  }

  @Nullable
  public <T extends IService> T getService(Class<T> clazz, boolean reload) {
    return getService(clazz, reload, "default");
  }

  @Nullable
  public <T extends IService> T getService(Class<T> clazz, boolean reload, String variant) {
    // A null or empty variant falls back to "default", so passing null picks the same
    // implementation as the one-argument overload.
    variant = TextUtils.isEmpty(variant) ? "default" : variant;

    IService service = findService(clazz, reload, variant);

    if (service == null) {
      AdsLog.iTag("ModuleManager", "获取 service: " + clazz.getName() + " -> null");
      return null;
    }

    AdsLog.iTag(
      "ModuleManager",
      "获取 service: "
        + clazz.getName()
        + " -> "
        + service.getClass().getName()
        + "@"
        + service.hashCode()
    );
    //noinspection unchecked
    return (T) service;
  }

  /**
   * 查找 service
   */
  private IService findService(Class clazz, boolean reload, String variant) {
    List<IService> serviceList = findServices(clazz, reload);

    for (IService service : serviceList) {
      // Implementations are checked in the order the registry returns them; if two share a
      // variant, the first one wins.
      if (variant.equals(getVariant(service))) {
        return service;
      }
    }

    AdsLog.iTag(
      "ModuleManager",
      "Service " + clazz.getName() + " 的 variant " + variant + " 没找到！"
    );
    return null;
  }

  /**
   * 读取所有实现
   */
  private List findServices(Class clazz, boolean reload) {
    return ServiceRegistry.getInstance().getServices(clazz, reload);
  }

  /**
   * 获取 variant，如果没有注解则是默认 variant，即 default
   */
  private String getVariant(IService service) {
    ServiceVariant serviceVariant = service.getClass().getAnnotation(ServiceVariant.class);
    // An annotation with no explicit variant also yields "default", because that is the
    // annotation's own default value.
    return serviceVariant == null ? "default" : serviceVariant.variant();
  }

  /**
   * 按类名读取 service
   *
   * @param className API 定义类的全类名
   * @param reload    为 true 时重新装载所有实现
   * @param variant   选择 variant，为空时使用 default
   */
  @Nullable
  public IService getService(String className, boolean reload, String variant) {
    variant = TextUtils.isEmpty(variant) ? "default" : variant;

    try {
      Class clazz = Class.forName(className);
      // Catching Throwable also covers anything thrown while the registry loads implementations,
      // so every failure on this path ends as a logged null.
      return getService(clazz, reload, variant);
    } catch (Throwable e) {
      AdsLog.iTag(
        "ModuleManager",
        "API 定义类：" + className + " 找不到，error: " + e.getMessage()
      );
      AdsLog.eTag("ModuleManager", e);
      return null;
    }
  }

  @Nullable
  public Context getAppContext() {
    return appContext;
  }

  public void setAppContext(@Nullable Context context) {
    // Only the first non-null context is kept, stored as its application context; later calls,
    // including ones with a different context, are ignored.
    if (this.appContext == null && context != null) {
      this.appContext = context.getApplicationContext();
    }
  }
}
