/*
 * States that a recording's playback moves through, including pausing and seeking.
 */
package com.melbevan.fdt.hmi.powerbalance.playback;

/**
 * The playback state.
 */
public enum PlaybackState {
    UNLOADED,
    LOADING,
    PAUSED_BEGINNING,
    PAUSED,
    PAUSED_END,
    PLAYING_FORWARDS,
    PLAYING_BACKWARDS,
    SEEKING
};
