package org.tellevo.ads.core.ad.media;

/**
 * Playback progress of the ad that a MediaAdPlayer is playing.
 */
public interface MediaProgressUpdate {
}
