package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.datalogger.livedisplay.HmiUpdateWorkerListener;

/**
 * Listener interface to listen for playback state and x indicator changes
 */
public interface PlaybackHmiUpdateWorkerListener extends HmiUpdateWorkerListener
{
  /**
   * The playback state has changed (whether or not the change is user driven or processed internally by the
   * {@link PlaybackHmiUpdateWorker})
   * @param playbackState
   */
  public void playbackStateChanged(PlaybackState playbackState);


  /**
   * The playback position X indicator has changed. The new xIndicator position is passed in the xIndicatorPosition
   * parameter.
   * @param xIndicatorPosition
   */
  public void playbackPositionChanged(double xIndicatorPosition);
}
