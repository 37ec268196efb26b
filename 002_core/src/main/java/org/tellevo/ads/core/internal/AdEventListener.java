package org.tellevo.ads.core.internal;

/**
 * Receives what happens to an ad once it is loaded.
 */
public interface AdEventListener {
    /**
     * For a failure, the cause travels in actionType.getError().
     */
    void dispatchEvent(AdActionType actionType);
}
