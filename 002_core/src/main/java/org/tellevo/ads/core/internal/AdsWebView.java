/*
 * A WebView preset for showing ad pages. JavaScript and DOM storage are on; zoom, scrollbars,
 * plugins, geolocation and extra windows are off. Media may autoplay, and mixed HTTP content is
 * blocked. Remote debugging and console logging depend on the config service, which is looked up
 * once in the constructor.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.service.IConfigService;

public class AdsWebView extends WebView {

    public AdsWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setFocusable(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // File URLs may be loaded, but scripts running in them cannot read other files or content
        // from other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // HTTP resources are never loaded inside HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setNeedInitialFocus(true);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setSupportMultipleWindows(false);
        setInitialScale(0);
        // The LOAD_NO_CACHE call further down replaces this mode, so pages always load from the
        // network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String dbPath = getContext().getFilesDir().getAbsolutePath() + "cache/";
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(dbPath);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setEnableSmoothTransition(false);
        settings.setLightTouchEnabled(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        IConfigService configService = ModuleManager.getInstance().getService(IConfigService.class);

        // setWebContentsDebuggingEnabled is static, so this flag applies to every WebView in the
        // process, not only to this one.
        setWebContentsDebuggingEnabled(configService != null && configService.isDebuggerEnabled());

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // isDebuggerEnabled is checked again for each message, unlike the debugging flag,
                // which is set once above.
                if (configService != null && configService.isDebuggerEnabled()) {
                    AdsLog.eTag("AdsWebView", "%s onConsoleMessage: %s", AdsWebView.this,
                            consoleMessage.message());
                }

                // Returning true marks the message as handled, so the WebView does not also log it
                // itself.
                return true;
            }
        });
        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public String toString() {
        // An identity-hash label lets log lines tell instances apart.
        return "AdsWebView{"+ Integer.toHexString(hashCode())+"}";
    }
}
