package org.tellevo.ads.core.internal;

/**
 * One step that fills part of the bid request.
 */
public abstract class AdRequestModifier {
    /**
     * Changes the request in place.
     */
    public abstract void apply(BidRequest request);
}
