/*
 * Base for full-screen Ad Manager loaders: loadAd sizes the prebid request to the current screen,
 * waits for the prepared request, then hands it to the subclass's loadAdWithRequest.
 */
package org.tellevo.ads.core.loader;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Locale;

import org.tellevo.ads.common.bean.AdsChannel;
import org.tellevo.ads.common.bean.AdsFormat;
import org.tellevo.ads.core.internal.AdLoadCallback;

public abstract class AdManagerRequestLoader extends PrebidRequestLoader {
    public AdManagerRequestLoader(Context context, AdsChannel adsChannel, AdsFormat adsFormat, String adUnitId) {
        super(context, adsChannel, adsFormat, adUnitId);
    }

    public final void loadAd(AdLoadCallback listener) {
        // Sizes are in dp from the current configuration and are read again on each call; on a
        // 411x891 dp screen the prebid request is 411x891.
        int screenWidth = getAppContext().getResources().getConfiguration().screenWidthDp;
        int screenHeight = getAppContext().getResources().getConfiguration().screenHeightDp;
        logAd(String.format(Locale.ENGLISH, "start request ad width=%d height=%d ...", screenWidth, screenHeight));
        requestAd(screenWidth, screenHeight, (request, jsonObject) -> {
            logAd("start request ad manager...");
            loadAdWithRequest(request, listener);
        });
    }

    protected abstract void loadAdWithRequest(AdManagerAdRequest request, AdLoadCallback listener);
}
