/*
 * Adapts a ScheduledThreadPoolExecutor with a single core thread to DelayedExecutor, naming that
 * thread through NamedThreadFactory.
 */
package org.tellevo.ads.common.internal;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs event tasks in order, delayed ones too.
 */
public class EventExecutor implements DelayedExecutor {

    private final ScheduledThreadPoolExecutor executor;

    public EventExecutor(String name) {
        executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(name));
    }

    @Override
    public void post(Runnable runnable) {
        // ScheduledThreadPoolExecutor runs execute as a zero-delay schedule, so an exception
        // thrown by the task stays in its unread future and the thread keeps running.
        executor.execute(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
