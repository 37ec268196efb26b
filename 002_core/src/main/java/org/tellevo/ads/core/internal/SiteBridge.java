/*
 * JavaScript bridge that the page calls as __app.webMessage with a JSON string. Ready and
 * not-ready reports are turned into a ready flag and handed to the bound listener on the main
 * thread.
 */
package org.tellevo.ads.core.internal;

import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.StringUtils;

public class SiteBridge {

    public final static String NAME = "__app";
    private final static String TAG = "SiteBridge";
    private ReadyListener listener;
    /**
     * Held weakly so the bridge does not keep the WebView alive.
     */
    private WeakReference<AdsWebView> webViewRef = new WeakReference<>(null);

    public interface ReadyListener {

        void onReady(String id, JSONObject data);
    }

    @JavascriptInterface
    public void webMessage(String msg) {
        try {
            AdsLog.iTag(TAG, "received site data: %s", msg);
            JSONObject json = new JSONObject(msg);
            String method = json.optString("m");
            JSONObject data = json.optJSONObject("d");
            if (data == null) {
                return;
            }

            String id = data.optString("id");
            if (StringUtils.isBlank(id)) {
                return;
            }

            if (method.equals("h5-ad-ready") || method.equals("h5-ad-not-ready")) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ready", method.equals("h5-ad-ready"));
                dispatchReady(id, jsonObj);
            }
        } catch (Exception e) {
            AdsLog.eTag(TAG, "handle site data has error: %s", e);
        }
    }

    private void dispatchReady(String id, JSONObject obj) {
        // JavascriptInterface methods run off the main thread, so the listener is called on the
        // main thread instead. The listener is read when the task runs, not when the message
        // arrives.
        TaskManager.getInstance().runMainThread(() -> {
            ReadyListener current = listener;
            if (current != null) {
                current.onReady(id, obj);
            }
        });
    }

    public void bind(AdsWebView webView, ReadyListener listener) {
        if (webView == null) {
            return;
        }

        webView.addJavascriptInterface(this, NAME);
        this.listener = listener;
        webViewRef = new WeakReference<>(webView);
    }
}
