/*
 * Reports whether initialization succeeded or failed; both callbacks are @MainThread, and a
 * failure carries a non-null AdsError.
 */
package org.tellevo.ads.core.listener;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

public interface OnInitializationListener {

    @MainThread
    void onInitializeSuccess();

    @MainThread
    void onInitializeFailed(@NonNull AdsError error);
}
