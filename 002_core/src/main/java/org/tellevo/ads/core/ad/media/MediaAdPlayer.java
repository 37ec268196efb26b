package org.tellevo.ads.core.ad.media;

import androidx.annotation.NonNull;

/**
 * Abstraction to play ad creatives.
 */
public interface MediaAdPlayer {

    /**
     * Prepares the given ad for playback; playback itself starts with playAd.
     */
    void loadAd(@NonNull MediaAdInfo mediaAdInfo);

    /**
     * Start playing an ad.
     */
    void playAd(@NonNull MediaAdInfo mediaAdInfo);

    /**
     * Pause the currently playing ad.
     */
    void pauseAd(@NonNull MediaAdInfo mediaAdInfo);

    /**
     * Stop the currently playing ad.
     */
    void stopAd(@NonNull MediaAdInfo mediaAdInfo);

    /**
     * Register for ad playback events.
     */
    void addCallback(@NonNull MediaAdPlayerCallback callback);

    /**
     * Remove a previously registered event callback.
     */
    void removeCallback(@NonNull MediaAdPlayerCallback callback);

    /**
     * Get the volume for the current ad.
     */
    int getVolume();

    /**
     * Return the {@link MediaProgressUpdate} for the ad that's currently playing.
     */
    @NonNull
    MediaProgressUpdate getAdProgress();

    /**
     * Frees the player's resources; the player is not expected to be used afterwards.
     */
    void release();

    /**
     * Provide updates about ad playback progress.
     */
    interface MediaAdPlayerCallback {

        /**
         * Delivers the latest playback position of the given ad, in the same form as
         * getAdProgress.
         */
        void onAdProgress(@NonNull MediaAdInfo mediaAdInfo, @NonNull MediaProgressUpdate adProgress);

        void onBuffering(@NonNull MediaAdInfo mediaAdInfo);

        /**
         * Takes no ad, unlike the other events here, because it reports on the content rather than
         * on a single ad.
         */
        void onContentComplete();

        void onEnded(@NonNull MediaAdInfo mediaAdInfo);

        void onError(@NonNull MediaAdInfo mediaAdInfo);

        void onLoaded(@NonNull MediaAdInfo mediaAdInfo);

        void onPause(@NonNull MediaAdInfo mediaAdInfo);

        void onPlay(@NonNull MediaAdInfo mediaAdInfo);

        void onResume(@NonNull MediaAdInfo mediaAdInfo);

        /**
         * percentage is the new volume of the given ad as a percentage.
         */
        void onVolumeChanged(@NonNull MediaAdInfo mediaAdInfo, int percentage);
    }
}
