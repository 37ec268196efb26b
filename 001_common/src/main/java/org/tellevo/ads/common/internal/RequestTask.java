package org.tellevo.ads.common.internal;

/**
 * A task for the request pool.
 */
public abstract class RequestTask implements Runnable {
}
