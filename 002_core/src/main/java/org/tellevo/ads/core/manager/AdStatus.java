package org.tellevo.ads.core.manager;

/**
 * Where an ad manager's ad is in its life.
 */
public enum AdStatus {
    IDLE,
    LOADING,
    READY_TO_DISPLAY,
    SHOWING,
    TIMEOUT,
    DESTROYED
}
