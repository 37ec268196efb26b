/*
 * Contract for running a task at once or after a delay given in milliseconds.
 */
package org.tellevo.ads.common.internal;

public interface DelayedExecutor {

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);
}
