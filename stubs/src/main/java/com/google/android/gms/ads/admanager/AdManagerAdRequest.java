// Stand-in for Google Mobile Ads, which no registry here serves: only what the SDK calls.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

public class AdManagerAdRequest {

    private final Bundle customTargeting = new Bundle();

    /** The live targeting bundle: what is put into it goes with the request. */
    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
