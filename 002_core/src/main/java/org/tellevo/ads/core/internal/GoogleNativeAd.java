/*
 * Renders a loaded native ad into a caller-supplied container and reports failures to a single
 * listener. The ad wraps a BeesNativeAdImpl. render picks a root view from the
 * BeesNativeViewBinder and lets the binder fill it. It then tags the binder's asset views with
 * BeesNativeAdImpl constants and asks the impl to register the container for interaction before
 * attaching anything. Each failure path in render both sends an AdsEvent and dispatches
 * DISPLAY_FAILED carrying an AdsError.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsEvent;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.error.AdsError;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.core.manager.nativead.BeesNativeAd;
import org.tellevo.ads.core.manager.nativead.BeesNativeAdImpl;
import org.tellevo.ads.core.manager.nativead.BeesNativeViewBinder;

public final class GoogleNativeAd extends BaseAd {

    /**
     * Owned by this ad: getAd returns it and releaseAd destroys it.
     */
    private final BeesNativeAdImpl nativeAdImpl;

    public GoogleNativeAd(AdsChannel channel,
                          AdsFormat format,
                          String adUnitId,
                          BeesNativeAdImpl adImpl) {
        super(channel, format, adUnitId);
        this.nativeAdImpl = adImpl;
    }

    /**
     * Receives the DISPLAY_FAILED actions raised by render. It is null until setListener is
     * called, and null again after releaseAd.
     */
    private AdEventListener listener;

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private void dispatchEvent(AdActionType actionType) {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if setListener or releaseAd changes the field in between.
        final AdEventListener listener = this.listener;
        if (listener != null) {
            listener.dispatchEvent(actionType);
        }
    }

    /**
     * 渲染广告到容器上
     *
     * @param container 容器
     */
    public void render(@NonNull ViewGroup container,
                       @NonNull BeesNativeViewBinder viewBinder) {
        // An expired ad is never attached. An expired event is sent, DISPLAY_FAILED carries an
        // expired error, and the container is left untouched.
        if (isExpired()) {
            sendEvent(AdsEvent.buildAdExpiredEvent(getChannel(), getFormat(), getAdUnitId()));
            final AdActionType actionType = AdActionType.DISPLAY_FAILED;
            actionType.setError(AdsError.createAdExpiredError());
            dispatchEvent(actionType);
            return;
        }
        final View adRootView;
        // A root view supplied by the binder takes precedence; the layout id is inflated only when
        // that view is null.
        if (viewBinder.getAdRootView() != null) {
            adRootView = viewBinder.getAdRootView();
        } else {
            final LayoutInflater inflater = (LayoutInflater) container
                    .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent returns the layout's root unattached, without its own
            // layout parameters; it is attached further down this method.
            adRootView = inflater.inflate(viewBinder.getAdRootLayoutId(), null);
        }
        // The binder renders into a ViewGroup. A plain View fails here with a native view error,
        // and so does a null root, because instanceof is false for null.
        if (!(adRootView instanceof ViewGroup)) {
            sendEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
            final AdActionType actionType = AdActionType.DISPLAY_FAILED;
            actionType.setError(AdsError.createNativeAdViewError());
            dispatchEvent(actionType);
            return;
        }
        // Children are removed only once the root is known to be usable, so the earlier failure
        // paths leave the container's previous content in place.
        container.removeAllViews();
        viewBinder.renderAdView((ViewGroup) adRootView);
        // Each asset view the binder exposes is tagged with its matching BeesNativeAdImpl
        // constant. A null view is only logged, so any subset of assets can be bound.
        final View titleView = viewBinder.getTitleView();
        if (titleView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native title view add to clickableViews.");
            titleView.setTag(BeesNativeAdImpl.TAG_VIEW_TITLE);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native title view.");
        }
        final View bodyView = viewBinder.getBodyView();
        if (bodyView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native body view add to clickableViews.");
            bodyView.setTag(BeesNativeAdImpl.TAG_VIEW_BODY);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native body view.");
        }
        final View iconView = viewBinder.getIconView();
        if (iconView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native icon view add to clickableViews.");
            iconView.setTag(BeesNativeAdImpl.TAG_VIEW_ICON);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native icon view.");
        }
        final View advertiserView = viewBinder.getAdvertiserView();
        if (advertiserView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native advertiser view add to clickableViews.");
            advertiserView.setTag(BeesNativeAdImpl.TAG_VIEW_ADVERTISER);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native advertiser view.");
        }
        final View mediaLayoutView = viewBinder.getMediaLayoutView();
        if (mediaLayoutView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native media view group add to clickableViews.");
            mediaLayoutView.setTag(BeesNativeAdImpl.TAG_VIEW_MEDIA);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native media view.");
        }
        final View starRatingView = viewBinder.getStarRatingView();
        if (starRatingView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native star rating view add to clickableViews.");
            starRatingView.setTag(BeesNativeAdImpl.TAG_VIEW_STAR_RATING);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native star rating view.");
        }
        final View callToActionView = viewBinder.getCallToActionView();
        if (callToActionView != null) {
            AdsLog.iTag("GoogleNativeAd", "Processed native call to action view add to clickableViews.");
            callToActionView.setTag(BeesNativeAdImpl.TAG_VIEW_CALL_TO_ACTION);
        } else {
            AdsLog.wTag("GoogleNativeAd", "Skipping native call to action view.");
        }
        // The impl receives the container and the binder's clickable views. On false nothing is
        // attached, and the container stays empty because it was already cleared.
        if (nativeAdImpl.registerViewForInteraction(container, viewBinder.getClickableViews())) {
            final ViewGroup adContainer = nativeAdImpl.getAdContainer();
            // A View can have only one parent, and addView throws if the child already has one. A
            // root still held by another hierarchy, such as a reused binder view, is therefore
            // detached first.
            if (adRootView.getParent() != null) {
                final ViewGroup parent = (ViewGroup) adRootView.getParent();
                parent.removeView(adRootView);
            }
            // When the impl supplies its own container, the root is nested inside it and that
            // container goes into the caller's container. The impl's container is also detached
            // from any earlier parent, for the same single-parent reason.
            if (adContainer != null) {
                if (adContainer.getParent() != null) {
                    final ViewGroup parent = (ViewGroup) adContainer.getParent();
                    parent.removeView(adContainer);
                }
                adContainer.addView(adRootView);
                AdsLog.iTag("GoogleNativeAd", "Processed native ad manager native ad view to adContainer.");
                container.addView(adContainer);
            } else {
                AdsLog.iTag("GoogleNativeAd", "Processed native ad server to adContainer.");
                // Explicit MATCH_PARENT parameters are passed because a root inflated with a null
                // parent carries none, so the root fills the caller's container.
                container.addView(
                        adRootView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                );
            }
        } else {
            // On registration failure a display failure event is sent alongside the DISPLAY_FAILED
            // dispatch.
            sendEvent(AdsEvent.buildAdDisplayFailureEvent(getChannel(), getFormat(), getAdUnitId()));
            final AdActionType actionType = AdActionType.DISPLAY_FAILED;
            actionType.setError(AdsError.createAdRenderError());
            dispatchEvent(actionType);
        }
    }

    /**
     * 获取原生广告
     *
     * @return 原生广告
     */
    @Override
    @NonNull
    public BeesNativeAd getAd() {
        return nativeAdImpl;
    }

    /**
     * Destroys the impl and clears the listener, so any later DISPLAY_FAILED dispatch from render
     * reaches no listener.
     */
    public void releaseAd() {
        nativeAdImpl.destroy();
        listener = null;
    }
}
