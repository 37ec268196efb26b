/*
 * Lists the media events an ad reports; each constant can carry an AdsError through setError.
 */
package org.tellevo.ads.core.manager.event;

import org.tellevo.ads.common.error.AdsError;

/**
 * <p>definition of media events</p>
 */
public enum AdMediaEvent {
    CONTENT_PAUSE_REQUESTED,
    CONTENT_RESUME_REQUESTED,
    TAPPED,
    STARTED,
    PAUSED,
    RESUMED,
    SKIPPED,
    CLICKED,
    COMPLETED,
    ALL_COMPLETED,
    PROGRESS,
    ERROR
    ;

    /**
     * Each enum constant is one shared instance, so an error set here stays on that constant for
     * every later reader until replaced.
     */
    private AdsError error;

    public void setError(AdsError error) {
        this.error = error;
    }

    public AdsError getError() {
        return error;
    }
}
