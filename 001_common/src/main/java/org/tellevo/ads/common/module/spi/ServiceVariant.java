package org.tellevo.ads.common.module.spi;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Represents the variant of a Service implementation.
 * <p>
 * 使用本属性，可以标记 Service 实现的版本。更确切地说，它是不同行为的标记。
 */
@Keep
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceVariant {
  /**
   * Must match the variant string passed to ModuleManager.getService exactly; the comparison uses
   * equals, so it is case-sensitive.
   */
  String variant() default "default";
}
