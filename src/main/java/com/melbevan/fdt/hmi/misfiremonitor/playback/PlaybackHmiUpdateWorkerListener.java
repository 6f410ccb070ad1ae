/*
 * Adds playback state and cursor position callbacks; PlaybackHmiUpdateWorker calls them while
 * holding its playback lock.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.HmiUpdateWorkerListener;

/**
 * Listener for playback updates
 * 
 * 
 */
public interface PlaybackHmiUpdateWorkerListener extends HmiUpdateWorkerListener {
    public void playbackStateChanged(PlaybackState playbackState);

    public void playbackPositionChanged(double position);
}
