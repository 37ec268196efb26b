/*
 * Polls a view every 250 ms and tells each listener whether at least half of it is on screen, on
 * every tick and not only on change. Construction starts a background scheduler at once, and each
 * tick posts the check to the view so it runs on the view's thread. stop ends the polling and
 * drops the listeners.
 */
package org.tellevo.ads.core.internal;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.tellevo.ads.common.task.TaskManager;

public class ViewVisibilityTracker {

    public static ViewVisibilityTracker create(View view) {
        return new ViewVisibilityTracker(view);
    }

    private final WeakReference<View> viewRef;
    private List<VisibilityListener> listeners;

    private Runnable visibilityCheck;
    private ScheduledExecutorService scheduler;
    /**
     * Guards scheduleChecks so a second call does not start another scheduler.
     */
    private boolean scheduled = false;

    private ViewVisibilityTracker(View view) {
        this.viewRef = new WeakReference<>(view);
        this.listeners = new ArrayList<>();

        scheduleChecks();
    }

    public void addListener(VisibilityListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(VisibilityListener listener) {
        listeners.remove(listener);
    }

    void scheduleChecks() {
        if (scheduled) {
            return;
        }
        scheduled = true;

        visibilityCheck = () -> {
            if (listeners != null) {
                // Iterates a copy so a listener may add or remove listeners during its callback.
                List<VisibilityListener> listenerCopy = new ArrayList<>(listeners);
                if (isMostlyVisible()) {
                    for (VisibilityListener listener : listenerCopy) {
                        listener.onVisibilityChanged(true);
                    }
                } else {
                    for (VisibilityListener listener : listenerCopy) {
                        listener.onVisibilityChanged(false);
                    }
                }
            }
        };

        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(() -> {
            View view = viewRef.get();
            // Once the view is collected, one last check runs on the main thread and reports
            // false, and the scheduler shuts itself down.
            if (view == null) {
                TaskManager.getInstance().runMainThread(visibilityCheck);
                scheduler.shutdownNow();
                return;
            }
            // view.post runs the check on the view's UI thread, where its size and visible
            // rectangle are read.
            view.post(visibilityCheck);
        }, 0, 250, TimeUnit.MILLISECONDS);

    }

    public boolean isMostlyVisible() {
        View view = viewRef.get();
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }

        // For a 100 x 100 view with 100 x 50 on screen, 5000 * 100 >= 10000 * 50 holds, so exactly
        // half counts as visible.
        int visibleArea = rect.height() * rect.width();
        int totalArea = view.getHeight() * view.getWidth();

        // A view not yet laid out has zero area and counts as not visible.
        if (totalArea <= 0) {
            return false;
        }

        // At least 50% of the view must be visible.
        return (visibleArea * 100) >= (totalArea * 50);
    }

    public void stop() {

        if (scheduler != null && !scheduler.isTerminated()) {
            scheduler.shutdownNow();
        }

        View view = viewRef.get();
        if (view != null) {
            view.removeCallbacks(visibilityCheck);
        }
        // With listeners null, any check still queued finds nothing to notify.
        listeners = null;
    }

    public interface VisibilityListener {

        void onVisibilityChanged(boolean visible);
    }
}
