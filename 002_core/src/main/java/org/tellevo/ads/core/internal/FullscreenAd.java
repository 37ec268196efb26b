/*
 * Base for ads shown over a whole activity: subclasses implement show and call dispatchEvent,
 * which forwards to the listener set by setListener. destroy drops that listener, so events
 * dispatched after it are ignored.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.common.log.AdsLog;

public abstract class FullscreenAd extends BaseAd {

    private AdEventListener listener;

    public FullscreenAd(AdsChannel channel, AdsFormat format, String adUnitId) {
        super(channel, format, adUnitId);
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public abstract void show(Activity activity);

    protected void dispatchEvent(AdActionType actionType) {
        // Events sent before setListener or after destroy are silently dropped.
        if (listener != null) {
            listener.dispatchEvent(actionType);
        }
    }

    public void destroy() {
        AdsLog.iTag("BeesFullscreenAd", "Ad(format=%s, source=%s, adUnitId=%s) start destroy...",
                getFormat(), getChannel(), getAdUnitId());
        this.listener = null;
    }
}
