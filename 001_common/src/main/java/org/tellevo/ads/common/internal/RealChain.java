/*
 * Walks a fixed interceptor list by position. proceed hands the interceptor at index a new chain
 * at index plus one, carrying the given request. For example, with [Logging, Network] starting at
 * 0, Logging gets chain 1, and its proceed calls Network with chain 2.
 */
package org.tellevo.ads.common.internal;

import java.util.List;

import org.tellevo.ads.common.network.Request;

public class RealChain implements Interceptor.Chain{

    private final List<Interceptor> interceptors;
    private final Request request;
    private final int index;

    public RealChain(List<Interceptor> interceptors, int index, Request request) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public Response proceed(Request request) {
        if (index <= interceptors.size()) {
            // A new chain is made for each step, so the request passed here, even if replaced, is
            // what the next getRequest returns.
            Interceptor.Chain next = new RealChain(interceptors, index + 1, request);
            Interceptor interceptor = interceptors.get(index);
            return interceptor.intercept(next);
        }
        throw new RuntimeException("Interceptors Index Has Error!");
    }
}
