package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.hmi.powerbalance.livedisplay.HmiUpdateWorkerListener;

/**
 * The playback listener.
 */
public interface PlaybackHmiUpdateWorkerListener extends HmiUpdateWorkerListener {
    /**
     * The playback state changed.
     * @param playbackState The new playback state.
     */
    public void playbackStateChanged(PlaybackState playbackState);

    /**
     * The X axis position changed.
     * @param position The new X axis position.
     */
    public void playbackPositionChanged(double position);
}
