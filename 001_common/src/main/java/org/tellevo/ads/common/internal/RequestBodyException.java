/*
 * Checked wrapper whose message becomes the cause's toString, or null without a cause.
 */
package org.tellevo.ads.common.internal;

public class RequestBodyException extends Exception {

    public RequestBodyException(Throwable cause) {
        super(cause);
    }
}
