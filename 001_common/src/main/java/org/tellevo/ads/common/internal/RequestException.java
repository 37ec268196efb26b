/*
 * Checked exception that carries both its own message and the underlying cause.
 */
package org.tellevo.ads.common.internal;

public class RequestException extends Exception {

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
