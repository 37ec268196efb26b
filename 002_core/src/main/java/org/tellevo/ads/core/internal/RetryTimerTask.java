/*
 * Timer job that drains NetworkRetryManager's queue. Each run sends every queued URL while the
 * network is up, and it stops the timer when the queue is empty or the context has been collected.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class RetryTimerTask extends TimerTask {
    final NetworkRetryManager manager;
    final WeakReference<Context> contextRef;

    RetryTimerTask(NetworkRetryManager manager, WeakReference<Context> contextRef) {
        this.manager = manager;
        this.contextRef = contextRef;
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        if (context != null) {
            if (manager.retryQueue.isEmpty()) {
                manager.stopTimer();
            } else {
                // The loop ends early when the network drops, leaving the remaining entries for
                // the next run 10 seconds later.
                while (!manager.retryQueue.isEmpty() && manager.isNetworkConnected(context)) {
                    NetworkRetryManager.RetryUrl retry = manager.retryQueue.remove(0);
                    // Entries with 3 or more failures, or any entry when there is no request
                    // service, are removed without being sent.
                    if (retry.retryCount < 3 && manager.requestService != null) {
                        manager.requestService.request(retry.url, new RetryRequestListener(this, retry));
                    }
                }
            }
        } else {
            manager.stopTimer();
        }
    }
}
