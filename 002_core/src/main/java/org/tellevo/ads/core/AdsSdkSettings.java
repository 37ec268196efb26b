/*
 * Holds the settings passed to AdsSdk.initialize in plain mutable fields. No setter checks its
 * value: each string starts empty and each flag starts false.
 */
package org.tellevo.ads.core;

import androidx.annotation.NonNull;

public class AdsSdkSettings {
    /**
     * Empty by default, so AdsSdk.initialize throws IllegalArgumentException until setAppId
     * supplies a non-blank value.
     */
    private String appId = "";
    private String appKey = "";
    private String apiName = "";
    private String name = "";
    private String version = "";

    /**
     * These three flags only record a choice; AdsSdk also exposes its own setters for logging,
     * debugging and muting.
     */
    private boolean loggingEnabled;
    private boolean debuggerEnabled;
    private boolean muted;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getApiName() {
        return apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setDebuggerEnabled(boolean debuggerEnabled) {
        this.debuggerEnabled = debuggerEnabled;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only appId and the three flags; appKey, apiName, name and version are left out of
        // the text.
        return String.format("SdkSettings{appId=%s, muted=%s, debugger=%s, logging=%s}",
                this.appId, this.muted, this.debuggerEnabled, this.loggingEnabled);
    }
}
