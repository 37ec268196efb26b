/*
 * Sends the SDK's HTTP calls through HttpClient: bid-server requests as a POST with a body or a
 * GET with query params, plain GETs to full URLs, and event POSTs to a separate event server.
 * initialize records whether the network is connected and keeps that flag current through a
 * network status listener. Every call checks the flag first and, when it is false, fails the
 * listener synchronously with "Network is not available!". The server base URLs come from the
 * system properties wgt.bid.server and wgt.event.server, each with a built-in default.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.service.AutoService;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.module.ModuleManager;
import org.tellevo.ads.common.network.Callback;
import org.tellevo.ads.common.network.HttpClient;
import org.tellevo.ads.common.network.JsonCallback;
import org.tellevo.ads.common.receiver.NetworkChangedReceiver;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.service.IRequestService;
import org.tellevo.ads.common.task.TaskManager;
import org.tellevo.ads.common.utils.NetworkUtils;

@AutoService(IRequestService.class)
public class RequestServiceImpl implements IRequestService {
    /**
     * Stays false until initialize runs, so calls made before that fail.
     */
    private boolean networkAvailable = false;
    private IDeviceInfoService deviceInfoService;

    @Override
    public void initialize(@NonNull Context context) {
        networkAvailable = NetworkUtils.isConnected(context);
        deviceInfoService = ModuleManager.getInstance().getService(IDeviceInfoService.class);
        // The listener flips the flag on connect and disconnect, so later calls see the current
        // state without querying the system.
        NetworkUtils.registerNetworkStatusChangedListener(context, new NetworkChangedReceiver.OnNetworkStatusChangedListener() {
            public void onDisconnected() {
                networkAvailable = false;
            }

            public void onConnected(NetworkUtils.NetworkType networkType) {
                networkAvailable = true;
            }
        });
    }

    @Override
    public void request(@NonNull String path, @Nullable String params, @NonNull RequestListener<JSONObject> requestListener) {
        if(!networkAvailable) {
            requestListener.onFailed("Network is not available!");
            return;
        }

        // The User-Agent comes from the device info service and stays null when that service is
        // missing.
        String userAgent = null;
        if(deviceInfoService != null) {
            userAgent = deviceInfoService.getUserAgent();
        }
        HttpClient.post(System.getProperty("wgt.bid.server", "https://bidserver.example"))
                .path(path)
                .addHeader("User-Agent", userAgent)
                .param(params)
                .execute(new JsonCallback() {
                    public void onSuccess(JSONObject result) {
                        TaskManager.getInstance().runMainThread(() -> requestListener.onSuccess(result));
                    }

                    public void onError(String message) {
                        TaskManager.getInstance().runMainThread(() -> requestListener.onFailed(message));
                    }
                });
    }

    @Override
    public void request(@NonNull String path, @Nullable Map<String, Object> params, @NonNull RequestListener<JSONObject> requestListener) {
        if(!networkAvailable) {
            requestListener.onFailed("Network is not available!");
            return;
        }

        String userAgent = null;
        if(deviceInfoService != null) {
            userAgent = deviceInfoService.getUserAgent();
        }
        HttpClient.get(System.getProperty("wgt.bid.server", "https://bidserver.example"))
                .path(path)
                .addHeader("User-Agent", userAgent)
                .query(params)
                .execute(new JsonCallback() {
                    public void onSuccess(JSONObject result) {
                        TaskManager.getInstance().runMainThread(() -> requestListener.onSuccess(result));
                    }

                    public void onError(String message) {
                        TaskManager.getInstance().runMainThread(() -> requestListener.onFailed(message));
                    }
                });
    }

    /**
     * Takes a full URL. Callbacks run on whatever thread HttpClient uses, with no
     * main-thread hop; the retry task relies on this variant.
     */
    @Override
    public void request(@NonNull String url, @NonNull RequestListener<String> requestListener) {
        if(!networkAvailable) {
            requestListener.onFailed("Network is not available!");
            return;
        }

        // No base URL or path is added; the url is requested exactly as given.
        HttpClient.get(url).execute(new Callback() {
            public void onSuccess(String result) {
                requestListener.onSuccess(result);
            }

            public void onError(String message) {
                requestListener.onFailed(message);
            }
        });
    }

    @Override
    public void event(@NonNull String path, @NonNull Map<String, Object> params, @NonNull RequestListener<JSONObject> listener) {
        if(!networkAvailable) {
            listener.onFailed("Network is not available!");
            return;
        }

        HttpClient.post(System.getProperty("wgt.event.server", "https://eventserver.example"))
                .path(path)
                .param(params)
                .execute(new JsonCallback() {
                    public void onSuccess(JSONObject result) {
                        listener.onSuccess(result);
                    }

                    public void onError(String message) {
                        listener.onFailed(message);
                    }
                });
    }
}
