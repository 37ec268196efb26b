/*
 * Binds the Handler to the main Looper at construction, so this can be created on any thread. post
 * skips the queue when the caller is already on the main thread; postDelayed never does.
 */
package org.tellevo.ads.common.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs {@code Runnables} on the UI thread.
 */
public class MainThreadExecutor implements DelayedExecutor {

    private final Handler handler;

    public MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(Runnable runnable) {
        // On the main thread the task runs inline, before post returns. Elsewhere it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        // Always queued, even from the main thread, so the delay is kept.
        handler.postDelayed(runnable, delayMillis);
    }
}
