package org.tellevo.ads.core.internal;

/**
 * Countdown events: 1 start, 2 tick, 3 finished.
 */
public interface CountdownListener {
    /**
     * event is 1, 2 or 3 as listed above; remainingMillis is the time left at that moment.
     */
    void onEvent(int event, long remainingMillis);
}
