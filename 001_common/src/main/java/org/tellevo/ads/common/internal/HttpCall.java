/*
 * Runs one request synchronously on the calling thread, through an interceptor chain that ends in
 * the network interceptor.
 */
package org.tellevo.ads.common.internal;

import java.util.ArrayList;
import java.util.List;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.network.Request;

public class HttpCall {

    private final Request request;

    public HttpCall(Request request) {
        this.request = request;
    }

    public Response execute() {
        List<Interceptor> interceptors = new ArrayList<>();
        // Logging goes first, and only when logging is on, so it wraps and times the network step.
        // The network interceptor must stay last because it does the I/O and never calls proceed.
        if (AdsLog.isLogEnabled()) {
            interceptors.add(new LoggingInterceptor());
        }
        interceptors.add(new NetworkInterceptor());
        Interceptor.Chain chain = new RealChain(interceptors, 0, request);
        return chain.proceed(request);
    }
}
