/*
 * Handles the result of one retried tracking URL for NetworkRetryManager. On success it fires and
 * clears whichever of the manager's impression and click callbacks are set, no matter which kind
 * of URL this was. On failure it raises the URL's retry count and puts it back on the shared queue
 * for the next timer run.
 */
package org.tellevo.ads.core.internal;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IRequestService;

class RetryRequestListener implements IRequestService.RequestListener<String> {
    final NetworkRetryManager.RetryUrl retryUrl;
    final RetryTimerTask task;

    RetryRequestListener(RetryTimerTask task, NetworkRetryManager.RetryUrl retryUrl) {
        this.task = task;
        this.retryUrl = retryUrl;
    }

    @Override
    public void onSuccess(String value) {
        if (this.task.manager.impressionCallback != null) {
            AdsLog.iTag("NetworkManager", "Impression Tracker Success: %s", this.retryUrl.url);
            this.task.manager.impressionCallback.onCompleted();
            this.task.manager.impressionCallback = null;
        }

        if (this.task.manager.clickCallback != null) {
            AdsLog.iTag("NetworkManager", "Click Tracker Success: %s", this.retryUrl.url);
            this.task.manager.clickCallback.onCompleted();
            this.task.manager.clickCallback = null;
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        AdsLog.iTag("NetworkManager", "Tracker onFailed: %s", this.retryUrl.url);
        AdsLog.iTag("NetworkManager", "Tracker onFailed reason:  %s", errorMessage);

        // After the third failure the count reaches 3, and RetryTimerTask then discards the entry
        // instead of sending it.
        ++this.retryUrl.retryCount;
        this.task.manager.retryQueue.add(this.retryUrl);
    }
}
