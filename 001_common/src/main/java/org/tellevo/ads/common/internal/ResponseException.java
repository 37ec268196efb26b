/*
 * Checked wrapper whose message is taken from the cause's toString.
 */
package org.tellevo.ads.common.internal;

public class ResponseException extends Exception {

    public ResponseException(Throwable cause) {
        super(cause);
    }
}
