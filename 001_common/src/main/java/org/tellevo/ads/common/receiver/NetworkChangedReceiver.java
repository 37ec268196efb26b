/*
 * Tracks the device's network type and tells registered listeners when it moves between connected
 * and disconnected or between connection types. A single shared instance is registered with the
 * application context when the first listener is added and unregistered when the last one is
 * removed. Each connectivity broadcast schedules a check one second later on the main thread,
 * which compares the current type with the last known one and calls listeners only when it
 * changed. The listener set and the last known type are changed only inside runnables posted to
 * the main thread.
 */
package org.tellevo.ads.common.receiver;

import android.Manifest.permission;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.RequiresPermission;

import java.util.HashSet;
import java.util.Set;

import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private NetworkUtils.NetworkType networkType;

    /**
     * The nested holder is initialised by the JVM on the first getInstance call, so the receiver
     * is created lazily and exactly once.
     */
    private abstract static class InstanceHolder {
        private static final NetworkChangedReceiver instance = new NetworkChangedReceiver();
    }

    public static NetworkChangedReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            // Each broadcast schedules its own check after 1000 ms, so a burst of broadcasts leads
            // to several checks; after the first one records the new type, the later ones see no
            // change and return.
            TaskManager.getInstance().runMainThreadDelayed(new Runnable() {
                @Override
                public void run() {

                    NetworkUtils.NetworkType currentType = NetworkUtils.getNetworkType(context);

                    // A repeated broadcast with an unchanged type produces no callback, for
                    // example WIFI reported twice in a row.
                    if (networkType == currentType) {
                        return;
                    }

                    networkType = currentType;

                    // NETWORK_NO calls onDisconnected, and any other type calls onConnected with
                    // that type.
                    if (networkType == NetworkUtils.NetworkType.NETWORK_NO) {
                        // 没有网络
                        for (OnNetworkStatusChangedListener listener : listeners) {
                            listener.onDisconnected();
                        }
                    } else {
                        for (OnNetworkStatusChangedListener listener : listeners) {
                            listener.onConnected(currentType);
                        }
                    }
                }
            }, 1000);
        }
    }


    @RequiresPermission(permission.ACCESS_NETWORK_STATE)
    public void registerListener(final Context context, final OnNetworkStatusChangedListener listener) {
        if (listener == null) {
            return;
        }

        if (context == null) {
            return;
        }
        // The change is posted rather than made at once, so the set and networkType are only
        // touched on the main thread, the same thread as the delayed check in onReceive.
        TaskManager.getInstance().runMainThread(() -> {
            int preSize = listeners.size();
            listeners.add(listener);

            // Only a change from zero to one listener registers the receiver; adding the same
            // listener twice leaves the HashSet at size one, so the receiver is not registered
            // again.
            if (preSize == 0 && listeners.size() == 1) {
                // Records the current type as the baseline, so a broadcast reporting this same
                // type right after registration causes no callback.
                networkType = NetworkUtils.getNetworkType(context);
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.getApplicationContext().registerReceiver(NetworkChangedReceiver.getInstance(), intentFilter);
            }
        });
    }

    /**
     * Reads the set directly instead of posting, so it can return false for a listener whose
     * registerListener runnable has not run yet.
     */
    public boolean isRegistered(OnNetworkStatusChangedListener listener) {
        if (listener == null) {
            return false;
        }
        return listeners.contains(listener);
    }

    public void unregisterListener(final Context context, final OnNetworkStatusChangedListener listener) {
        if (listener == null) {
            return;
        }

        if (context == null) {
            return;
        }

        TaskManager.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                int preSize = listeners.size();
                listeners.remove(listener);

                // Unregisters only when this removal empties the set; removing a listener that was
                // never added leaves the size unchanged and does nothing.
                if (preSize == 1 && listeners.isEmpty()) {
                    context.getApplicationContext().unregisterReceiver(NetworkChangedReceiver.getInstance());
                }
            }
        });
    }

    public interface OnNetworkStatusChangedListener {
        void onDisconnected();

        void onConnected(NetworkUtils.NetworkType networkType);
    }

    /**
     * Holds the registered listeners; the HashSet drops duplicates, so each listener is notified
     * at most once per change.
     */
    private final Set<OnNetworkStatusChangedListener> listeners = new HashSet<>();
}
