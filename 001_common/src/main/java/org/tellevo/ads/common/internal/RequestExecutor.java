package org.tellevo.ads.common.internal;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.log.AdsLog;

public class RequestExecutor implements TaskExecutor{

    /**
     * Sizing example: with 8 CPUs the core pool is max(2, min(7, 4)) = 4 and the maximum is 17.
     * With 1 CPU the core pool is 2 and the maximum is 3.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private final ThreadPoolExecutor executor;

    public RequestExecutor() {

        // Sets the amount of time an idle thread waits before terminating
        int KEEP_ALIVE_TIME = 60;
        // Sets the Time Unit to seconds
        TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        // A bounded queue of pending tasks
        BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);

        executor = new ThreadPoolExecutor(
                // Initial pool size
                Math.max(2, Math.min(cpuCount - 1, 4)),
                // Max pool size
                cpuCount * 2 + 1,
                // Time an idle thread waits before terminating
                KEEP_ALIVE_TIME,
                // Sets the Time Unit
                KEEP_ALIVE_TIME_UNIT,
                // Work Queue
                taskQueue,
                // a ThreadFactory that sets custom Thread names
                new NamedThreadFactory("Request"),
                // Logs rejected tasks
                (task, executor) -> AdsLog.e("Runnable [%s] rejected from [%s] ", task.toString(), "Request")
        );

        // Core threads also end after 60 s idle, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable r) {
        executor.execute(r);
    }
}
