/*
 * Adapts a BaseNativeAd delegate to the BeesNativeAdImpl contract: view registration is passed to
 * the delegate, and destroy releases it.
 */
package org.tellevo.ads.core.manager.nativead;

import android.view.View;

import java.util.List;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.internal.BaseNativeAd;

/**
 * <p>Server native advertising data bean</p>
 */
public class ServerNativeAd extends BeesNativeAdImpl {

    private BaseNativeAd delegate;

    public ServerNativeAd(BaseNativeAd delegate, Builder builder) {
        super(builder);
        this.delegate = delegate;
    }

    @Override
    public boolean registerViewForInteraction(View container, List<View> clickableViews) {
        // Returns false after destroy, because the delegate is then null.
        if (this.delegate == null) {
            return false;
        }
        // The container and the clickable list are passed to the delegate unchanged.
        this.delegate.registerViews(container,clickableViews);
        AdsLog.iTag("BeesAdServerNativeAd", "registerViewForInteraction");
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        AdsLog.iTag("BeesAdServerNativeAd", "start destroy...");
        if (delegate != null) {
            // Clearing the delegate after release makes a second destroy do nothing.
            delegate.release();
            delegate = null;
        }
    }
}
