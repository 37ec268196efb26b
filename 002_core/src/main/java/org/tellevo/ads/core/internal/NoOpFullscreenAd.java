/*
 * Fullscreen ad that does nothing: show has no effect, destroy skips the base version and so keeps
 * the listener, and getAd returns null.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.webkit.WebView;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;

public class NoOpFullscreenAd extends FullscreenAd {

    public NoOpFullscreenAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        super(channel, format, adUnitId);
    }

    @Override
    public void show(Activity activity) {

    }

    @Override
    public void destroy() {
        // no-op
    }

    @Override
    public WebView getAd() {
        return null;
    }
}
