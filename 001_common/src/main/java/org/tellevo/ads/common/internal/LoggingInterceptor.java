/*
 * Logs one HTTP exchange around the rest of the chain: the request line, the body for any method
 * other than GET, then the status, URL, elapsed time and response body. The request and response
 * pass through unchanged.
 */
package org.tellevo.ads.common.internal;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.network.Request;

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.getRequest();
        String log = "--> " + request.getMethod().name() + ' ' + request.getUrl();
        // Only POST adds the byte count, taken from contentLength.
        if (request.getMethod() == Request.HttpMethod.POST) {
            log += " (" + request.getBody().contentLength() + "-byte body)";
        }
        AdsLog.iTag("HTTP", log);

        // Any method other than GET logs its body before the end marker.
        if (request.getMethod() == Request.HttpMethod.GET) {
            AdsLog.iTag("HTTP", "--> END " + request.getMethod().name());
        } else {
            AdsLog.iTag("HTTP", request.getBody().toString());
            AdsLog.iTag("HTTP", "--> END " + request.getMethod().name());
        }

        // The timer covers only proceed, which is the time spent in the downstream interceptors.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            AdsLog.iTag("HTTP", "<-- HTTP FAILED: " + e);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        String responseBody = response.getBody();
        long bodySize = responseBody.length();

        AdsLog.iTag("HTTP", "<-- "
                + response.getCode()
                + ' ' + request.getUrl() + " (" + tookMs + "ms" + ", " + bodySize + "-byte" + " body" + ')');

        // An empty body writes only the end marker.
        if (TextUtils.isEmpty(responseBody)) {
            AdsLog.iTag("HTTP", "<-- END HTTP");
        } else {
            AdsLog.iTag("HTTP", responseBody);
            AdsLog.iTag("HTTP", "<-- END HTTP (" + responseBody.length() + "-byte body)");
        }

        return response;
    }

}
