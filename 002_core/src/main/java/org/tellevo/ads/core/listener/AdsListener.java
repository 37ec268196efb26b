/*
 * Declares the callbacks for one ad's load, display, impression, click, hide and reward events;
 * each is marked @MainThread, and both failure callbacks receive a non-null AdsError.
 */
package org.tellevo.ads.core.listener;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import org.tellevo.ads.common.error.AdsError;

public interface AdsListener {

    @MainThread
    void onAdLoaded();

    @MainThread
    void onAdLoadFailed(@NonNull AdsError error);

    @MainThread
    void onAdDisplayed();

    @MainThread
    void onAdDisplayFailed(@NonNull AdsError error);

    @MainThread
    void onAdImpression();

    @MainThread
    void onAdClicked();

    @MainThread
    void onAdHidden();

    @MainThread
    void onAdUserRewarded();
}
