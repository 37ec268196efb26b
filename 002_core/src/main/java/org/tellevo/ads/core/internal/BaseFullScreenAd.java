/*
 * Abstract base for full-screen ad formats: it passes context, format and unit id up to AdWrapper,
 * and subclasses must report readiness and show the ad in an Activity.
 */
package org.tellevo.ads.core.internal;

import android.app.Activity;
import android.content.Context;

import org.tellevo.ads.common.bean.AdsFormat;

/**
 * 全屏通用类
 */
public abstract class BaseFullScreenAd extends AdWrapper {
    public BaseFullScreenAd(Context context, AdsFormat adsFormat, String adUnitId) {
        super(context, adsFormat, adUnitId);
    }

    public abstract void show(Activity activity);

    public abstract boolean isReady();
}
