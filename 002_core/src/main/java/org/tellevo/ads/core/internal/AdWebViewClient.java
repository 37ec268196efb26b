/*
 * Routes an ad WebView's page events. It logs loading and error callbacks, writes a
 * session-storage flag on each non-blank page, and decides which link navigations stay inside the
 * WebView and which leave it. Outcomes reach the ad through the optional ShowCallback set with
 * setListener: a crashed render process or a load error reports the ad as closed, and a link to
 * another host that is opened outside reports it as shown. Every callback checks the listener for
 * null, so without one the client only logs and routes links.
 */
package org.tellevo.ads.core.internal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.tellevo.ads.common.log.AdsLog;

public class AdWebViewClient extends WebViewClient {
    private final String tag;
    /**
     * Optional and assigned only through setListener; it is read by the crash, error and link
     * callbacks.
     */
    private SiteAdsManager.ShowCallback listener;

    public AdWebViewClient(String tag) {
        this.tag = tag;
    }

    public void setListener(SiteAdsManager.ShowCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells the system the crash was handled, so the app process survives. With
        // no listener to close the ad, it returns false and the system's default handling applies.
        AdsLog.eTag(tag, "onRenderProcessGone.");
        if (listener != null) {
            listener.onAdClosed();
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (webView == null) {
            AdsLog.eTag(tag, "onPageStarted failed, webView is null.");
            return;
        }

        AdsLog.iTag(tag, "%s onPageStarted: %s", webView, url);
        super.onPageStarted(webView, url, favicon);

        // The blank page gets no script, while every other URL gets the sessionStorage flag each
        // time a page starts.
        if (url.equals("about:blank")) {
            return;
        }

        // 注入javascript
        webView.evaluateJavascript("sessionStorage.setItem('wgt-app-interstitial-enabled', 'true');", null);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (webView == null) {
            AdsLog.eTag(tag, "onPageFinished failed, webView is null.");
            return;
        }
        super.onPageFinished(webView, url);
        AdsLog.iTag(tag, "%s onPageFinished: %s", webView, url);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        if (webView == null) {
            AdsLog.eTag(tag, "onLoadResource failed, webView is null.");
            return;
        }
        super.onLoadResource(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself. Returning true means this method
        // handled it, and the WebView stays on the current page.
        if (webView == null) {
            AdsLog.eTag(tag, "shouldOverrideUrlLoading failed, webView is null.");
            return false;
        }
        try {
            final Uri uri = request.getUrl();
            if (uri == null) {
                AdsLog.eTag(tag, "shouldOverrideUrlLoading failed, uri is null.");
                return false;
            }
            final String scheme = uri.getScheme();
            if (scheme == null) {
                return false;
            }
            // Example: with a page from host A, a link to host B opens in the external viewer and
            // reports onAdShown. A link back to host A, or one with no host, loads in place.
            if (scheme.equals("http") || scheme.equals("https")) {
                // 判断url是否是同一个域名下的，如果不同，则继续在新的浏览器中打开
                // A null original URL makes Uri.parse throw, which the catch turns into a blocked
                // load.
                final Uri originalUri = Uri.parse(webView.getOriginalUrl());

                if (uri.getHost() != null && !uri.getHost().equals(originalUri.getHost())) {
                    // 指定了新的Action和数据
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // 创建新的任务栈
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webView.getContext().startActivity(intent);

                    if (listener != null) {
                        listener.onAdShown();
                    }
                    return true;
                }

                return false;

            } else if (scheme.equals("intent")) {
                AdsLog.iTag(tag, "handle intent scheme url: %s", uri.toString());
                // The link carries its own action and data; like a browser, only browsable
                // activities may open it, never a named component.
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // 创建新的任务栈
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.getContext().startActivity(intent);
                return true;
            } else {
                AdsLog.iTag(tag, "%s originalUrl:%s, shouldOverrideUrlLoading: %s", webView, webView.getOriginalUrl(), uri.toString());
                // 其它任何scheme
                return true;
            }
        } catch (Throwable e) {
            // any failure counts as handled
            AdsLog.eTag(tag, "shouldOverrideUrlLoading has error: %s", e);
        }
        // Reached only from the catch, so an unparsable intent URI or an intent with no activity
        // to handle it leaves the WebView where it is.
        return true;
    }

    @Override
    public void onReceivedHttpError(
            WebView webView,
            WebResourceRequest request,
            WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);

        // Errors on sub-resources such as images or scripts are ignored. Only a failing main
        // document is logged, and no HTTP error closes the ad.
        if (request.isForMainFrame()) {
            AdsLog.eTag(tag, "onReceivedHttpError: ");

            String url = request.getUrl().toString();
            int statusCode = errorResponse.getStatusCode();
            String reasonPhrase = errorResponse.getReasonPhrase();
            Map<String, String> responseHeaders = errorResponse.getResponseHeaders();

            AdsLog.eTag(tag, "Request.isForMainFrame()) : " + request.isForMainFrame());
            AdsLog.eTag(tag, "HTTP Error received for URL: " + url);
            AdsLog.eTag(tag, "Status Code: " + statusCode);
            AdsLog.eTag(tag, "Reason Phrase: " + reasonPhrase);
            AdsLog.eTag(tag, "Headers: " + responseHeaders);
        }
    }

    @Override
    public void onReceivedSslError(
            WebView webView,
            SslErrorHandler handler,
            SslError error) {
        // The base implementation cancels the load, so a page with a certificate error is not
        // shown; this override only adds the log line.
        super.onReceivedSslError(webView, handler, error);

        AdsLog.eTag(tag, "onReceivedSslError");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Unlike an HTTP error status, a failure reported here, such as an unresolved host, ends
        // the ad, and the listener hears onAdClosed.
        super.onReceivedError(view, errorCode, description, failingUrl);

        AdsLog.eTag(tag, "onReceivedError code:%d, desc:%s url:%s", errorCode, description, failingUrl);

        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
