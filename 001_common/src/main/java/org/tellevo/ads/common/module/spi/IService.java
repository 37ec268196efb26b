package org.tellevo.ads.common.module.spi;

/**
 * Marker for every service that ModuleManager looks up through ServiceLoader.
 */
public interface IService {
}
