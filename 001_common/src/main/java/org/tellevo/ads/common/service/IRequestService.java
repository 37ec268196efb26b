package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONObject;
import org.tellevo.ads.common.module.spi.IService;

/**
 * Contract for network calls: three request overloads and an event call, all returning results
 * asynchronously through a RequestListener typed to parsed JSON or a raw string.
 */
public interface IRequestService extends IService {

    void initialize(@NonNull Context context);

    /**
     * params may be null; the listener receives parsed JSON.
     */
    void request(@NonNull String path, @Nullable String params, @NonNull RequestListener<JSONObject> listener);

    void request(@NonNull String path, @Nullable Map<String, Object> params, @NonNull RequestListener<JSONObject> listener);

    /**
     * Takes a full URL rather than a path, and the listener receives the raw response body as a
     * String.
     */
    void request(@NonNull String url, @NonNull RequestListener<String> listener);

    /**
     * Unlike request, params must be non-null here.
     */
    void event(@NonNull String path, @NonNull Map<String, Object> params, @NonNull RequestListener<JSONObject> listener);

    /**
     * Both callbacks are marked to run on the main thread, so implementations can touch UI-bound
     * state without posting again.
     */
    interface RequestListener<T> {

        @MainThread
        void onSuccess(@NonNull T result);

        @MainThread
        void onFailed(String error);
    }
}
