package org.tellevo.ads.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.tellevo.ads.core.internal.AdsSdkInitializer;
import org.tellevo.ads.core.listener.OnInitializationListener;

/**
 * The main core of the SDK
 */
public final class AdsSdk {
    private static final Object lock = new Object();

    private static AdsSdk instance;

    private final AdsSdkInitializer core;

    private AdsSdk(@NonNull AdsSdkInitializer initializer) {
        core = initializer;
    }

    /**
     * The singleton Instance of the {@link AdsSdk}.
     *
     * @param context context used to create the SDK. can't be null.
     * @return returns a new or existing instance of the Ads SDK.
     */
    public static AdsSdk getInstance(@Nullable Context context) {
        // Checked before locking, so a null context throws even after the instance exists.
        AdsUtils.checkNotNull(context, "Context cannot be null.");
        // The Context is used only on the first call. Later calls return the same instance even
        // when a different Context is passed.
        synchronized (lock) {
            if (instance == null) {
                AdsSdkInitializer sdk = new AdsSdkInitializer(context);
                instance = new AdsSdk(sdk);
            }
            return instance;
        }
    }

    /**
     * Initializes the SDK
     *
     * @param settings SDK settings
     * @param listener initialization listener
     */
    public void initialize(@Nullable AdsSdkSettings settings,
                           @Nullable OnInitializationListener listener) {
        AdsUtils.checkNotNull(settings, "Settings cannot be null.");
        // A blank appId is rejected with IllegalArgumentException before the initializer ever sees
        // the settings.
        AdsUtils.checkNotEmpty(settings.getAppId(), "AppId cannot be null.");
        // The listener may be null. How a repeated call behaves is left to AdsSdkInitializer.
        core.initialize(settings, listener);
    }

    /**
     * Whether the SDK has been initialized
     */
    public boolean isInitialized() {
        return core.isInitialized();
    }

    /**
     * init appId
     *
     * @return appId
     */
    @NonNull
    public String getAppId() {
        return core.getAppId();
    }

    @NonNull
    public AdsSdkSettings getSettings() {
        return core.getSettings();
    }

    /**
     * Enables or disables debugging features.
     */
    public void setDebuggerEnabled(boolean enable) {
        core.setDebuggerEnabled(enable);
    }

    /**
     * Enables to show/hide SDK log.
     *
     * @param enable true will show logs, otherwise hide them.
     */
    public void setLoggingEnabled(boolean enable) {
        core.setLoggingEnabled(enable);
    }

    /**
     * Mutes or unmutes ad sound.
     *
     * @param isAppMuted true will be set no sound. otherwise, set sound.
     */
    public void setMuted(boolean isAppMuted) {
        // Forwards to the initializer, so it affects the live SDK rather than the AdsSdkSettings
        // object.
        core.setAdMuted(isAppMuted);
    }
}
