/*
 * Request modifier that gives each request a fresh random UUID as its id on every apply. When
 * built with test mode on, it also sets a true testMode flag in the request's ext.
 */
package org.tellevo.ads.core.internal;

import java.util.UUID;

public class TestModeRequestDecorator extends AdRequestModifier {

    private final boolean testMode;

    public TestModeRequestDecorator(boolean testMode) {
        this.testMode = testMode;
    }

    private void setRequestId(BidRequest request, String requestId) {
        request.setId(requestId);
    }

    private void applyTestMode(BidRequest request) {
        if (this.testMode) {
            request.getExt().putBoolean("testMode", true);
        }
    }

    @Override
    public void apply(BidRequest request) {
        setRequestId(request, UUID.randomUUID().toString());
        applyTestMode(request);
    }
}
