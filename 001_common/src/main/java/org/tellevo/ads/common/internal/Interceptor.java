/*
 * Contract for chain steps: intercept gets the next chain and may call proceed on it.
 */
package org.tellevo.ads.common.internal;

import org.tellevo.ads.common.network.Request;

public interface Interceptor {
    interface Chain {
        Request getRequest();

        Response proceed(Request request);
    }

    Response intercept(Chain chain);
}
