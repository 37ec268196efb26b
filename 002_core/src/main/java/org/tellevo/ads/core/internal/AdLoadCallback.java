/*
 * Receives the outcome of one ad load: the loaded ad of type T, or an AdsError.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.error.AdsError;

public interface AdLoadCallback<T> {
    void onAdLoaded(T ad);

    void onAdLoadFailed(AdsError error);
}
