package org.tellevo.ads.common.task;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.internal.DelayedExecutor;
import org.tellevo.ads.common.internal.EventExecutor;
import org.tellevo.ads.common.internal.MainThreadExecutor;
import org.tellevo.ads.common.internal.RequestExecutor;
import org.tellevo.ads.common.internal.RequestTask;
import org.tellevo.ads.common.internal.TaskExecutor;
import org.tellevo.ads.common.internal.WorkExecutor;

/**
 * Single entry point that sends Runnables to a set of executors: the main thread (at once or after
 * a delay), a work executor, a request executor, and an event executor. The event executor is
 * created on first use under this object's lock. The other executors are created with the
 * instance, and callers such as NetworkChangedReceiver use runMainThread and runMainThreadDelayed
 * to keep shared state on one thread.
 */
public class TaskManager {

    /**
     * The main-thread and event executors are DelayedExecutors, so they support delayed posting;
     * the work and request executors only support execute.
     */
    private final DelayedExecutor
        mainThreadExecutor = new MainThreadExecutor();
    private final TaskExecutor
        workExecutor = new WorkExecutor();
    private final TaskExecutor requestExecutor;

    /**
     * Created lazily on first event task, under this manager's lock, so there is only ever one.
     */
    private DelayedExecutor eventExecutor;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final TaskManager instance = new TaskManager();

    private TaskManager() {
        requestExecutor = new RequestExecutor();
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public void runMainThread(@NonNull Runnable runnable) {
        mainThreadExecutor.post(runnable);
    }

    public void runMainThreadDelayed(@NonNull Runnable runnable, long delay) {
        mainThreadExecutor.postDelayed(runnable, delay);
    }

    public void runWorkThread(@NonNull Runnable runnable) {
        workExecutor.execute(runnable);
    }

    public void runRequestThread(@NonNull Runnable runnable) {
        requestExecutor.execute(runnable);
    }

    /**
     * Shares the lock with runEventScheduleTask, so immediate and delayed event tasks both see the
     * same executor.
     */
    public synchronized void runEventTask(@NonNull Runnable runnable) {
        if (eventExecutor == null) {
            eventExecutor = new EventExecutor("event");
        }

        eventExecutor.post(runnable);
    }

    /**
     * The delay is an int number of milliseconds, unlike the long delay of runMainThreadDelayed.
     */
    public synchronized void runEventScheduleTask(@NonNull Runnable runnable, int delayMillis) {
        if (eventExecutor == null) {
            eventExecutor = new EventExecutor("event");
        }

        eventExecutor.postDelayed(runnable, delayMillis);
    }

    /**
     * An overload for RequestTask objects that sends them to the same request executor as plain
     * Runnables.
     */
    public void runRequestThread(RequestTask requestTask) {
        requestExecutor.execute(requestTask);
    }
}
