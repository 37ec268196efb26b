package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

/**
 * What happened to a shown ad, as reported to its AdEventListener.
 */
public enum AdActionType {
    DISPLAYED,
    DISPLAY_FAILED,
    IMPRESSION,
    CLICK,
    REWARD_EARNED,
    HIDDEN
    ;

    /**
     * Enum constants are singletons, so this error is shared by every use of the constant and
     * stays set until overwritten; read it right after it is set.
     */
    private AdsError error;

    public void setError(AdsError error) {
        this.error = error;
    }

    /**
     * Null until setError is first called on this constant; after that it holds the last error
     * set.
     */
    public AdsError getError() {
        return error;
    }
}
