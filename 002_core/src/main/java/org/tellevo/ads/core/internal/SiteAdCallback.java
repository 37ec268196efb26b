/*
 * Receives the outcome of one site ad load for a given ad unit id: success, failure or timeout.
 */
package org.tellevo.ads.core.internal;

public abstract class SiteAdCallback {

    private final String adUnitId;

    public SiteAdCallback(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public abstract void onSuccess();

    public abstract void onFailure();

    public abstract void onTimeout();
}
