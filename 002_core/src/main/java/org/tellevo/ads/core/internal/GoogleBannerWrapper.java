/*
 * Wraps a Google AdManagerAdView banner. The constructor installs an AdListener that logs every
 * Google callback; an impression sends display and impression events and notifies IMPRESSION, and
 * opening sends a click event and notifies CLICK. The listener set through setDisplayListener
 * receives these notifications; pause(), resume() and destroy() forward to the view, and destroy()
 * also drops the listener.
 */
package org.tellevo.ads.core.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;

public final class GoogleBannerWrapper extends BaseAd {

    private final AdManagerAdView adView;

    /**
     * Optional; while null, events are still sent through sendEvent but no listener is notified.
     */
    private AdEventListener displayListener;

    public GoogleBannerWrapper(AdsChannel channel, AdsFormat format, String adUnitId,
                               AdManagerAdView adView) {
        super(channel, format, adUnitId);
        this.adView = adView;

        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                AdsLog.iTag("GoogleBannerAd", "AdListener.onAdClicked(adUnitId=%s)", getAdUnitId());
            }

            @Override
            public void onAdClosed() {
                AdsLog.iTag("GoogleBannerAd", "AdListener.onAdClosed(adUnitId=%s)", getAdUnitId());
            }

            @Override
            public void onAdImpression() {
                AdsLog.iTag("GoogleBannerAd", "AdListener.onAdImpression(adUnitId=%s)", getAdUnitId());
                // A banner's impression is counted as both its display and its impression, since
                // only this callback drives them.
                sendEvent(AdsEvent.buildAdDisplayEvent(getChannel(), getFormat(), getAdUnitId()));
                sendEvent(AdsEvent.buildAdImpressionEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyDisplayState(AdActionType.IMPRESSION);
            }

            @Override
            public void onAdOpened() {
                AdsLog.iTag("GoogleBannerAd", "AdListener.onAdOpened(adUnitId=%s)", getAdUnitId());
                // Opening the ad is what counts as the click; onAdClicked only logs, so a click is
                // reported once.
                sendEvent(AdsEvent.buildAdClickEvent(getChannel(), getFormat(), getAdUnitId()));
                notifyDisplayState(AdActionType.CLICK);
            }

            @Override
            public void onAdSwipeGestureClicked() {
                AdsLog.iTag("GoogleBannerAd", "AdListener.onAdSwipeGestureClicked(adUnitId=%s)", getAdUnitId());
            }
        });
    }

    private void notifyDisplayState(AdActionType adActionType) {
        // Read into a local so a destroy() clearing the field between the null check and the call
        // cannot cause a null dereference.
        AdEventListener listener = displayListener;
        if (listener != null) {
            listener.dispatchEvent(adActionType);
        }
    }

    @Override
    public AdManagerAdView getAd() {
        return adView;
    }

    public void pause() {
        AdsLog.iTag("GoogleBannerAd", "pause");
        adView.pause();
    }

    public void resume() {
        AdsLog.iTag("GoogleBannerAd", "resume");
        adView.resume();
    }

    public void destroy() {
        AdsLog.iTag("GoogleBannerAd", "Ad(adUnitId=%s) start destroy...", getAdUnitId());
        adView.destroy();
        // After destroy, later AdListener callbacks still send events but notify no listener.
        displayListener = null;
    }

    public void setDisplayListener(AdEventListener displayListener) {
        this.displayListener = displayListener;
    }
}
