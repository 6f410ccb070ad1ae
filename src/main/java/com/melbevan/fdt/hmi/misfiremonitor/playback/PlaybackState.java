/*
 * Playback states; the update worker's timer moves the cursor only in both PLAYING states.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

public enum PlaybackState {
    UNLOADED,
    LOADING,
    PAUSED_BEGINNING,
    PAUSED,
    PAUSED_END,
    PLAYING_FORWARDS,
    PLAYING_BACKWARDS,
    SEEKING,
}
