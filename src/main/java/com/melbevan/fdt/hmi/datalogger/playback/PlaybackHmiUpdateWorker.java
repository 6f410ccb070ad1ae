package com.melbevan.fdt.hmi.datalogger.playback;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.datalogger.livedisplay.HmiUpdateWorker;
import com.melbevan.fdt.hmi.datalogger.livedisplay.HmiUpdateWorkerListener;
import com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps.UnifiedTimestamps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialized {@link HmiUpdateWorker} to support playback
 */
public class PlaybackHmiUpdateWorker extends HmiUpdateWorker
{
  private static final Logger LOG = LoggerFactory.getLogger(PlaybackHmiUpdateWorker.class);

  /** Constant for the period of milliseconds to run the playback update worker (i.e. 30ms = ~33Hz) */
  private static final int PLAYBACK_UPDATE_PERIOD_MILLI_SECONDS = 30;

  /**
   * The number of timestamps in a visible range (xMax - xMin) is limited. For example, a time range of 10 seconds, with a
   * sampling rate of 1000 Hz having timestamps: 0, 0.001, 0.002, ..., 9.999, 10. This is a total of 10,000+1 timestamps.
   * However it would be sufficient to graph e.g. 1,000 points, in a range of xMin to xMax. Therefore a step size in sample counts
   * should be employed.
   *
   * This constant represents the number of steps to break a visible range into e.g. 10,000 timestamps over 10 seconds broken
   * down in 1,000 steps is 10 timestamps per step. This represents a step time period of 10ms per update period of
   * {@link #PLAYBACK_UPDATE_PERIOD_MILLI_SECONDS}
   */
  private static final int STEPS_PER_VISIBLE_RANGE = 1000;

  /**
   * The bounds are fixed at construction. Every move and every restore clamps the position to
   * them.
   */
  private double xMin;
  private double xMax;

  /** Holds the x indicator position that {@link PlaybackHmiUpdateWorker#resetXIndicatorPosition} seeks to.
   */
  private double initialXPosition;

  /** Current position being played */
  private double currentXPosition;

  private volatile Thread xPositionThread;
  private volatile boolean xPositionThreadRunning;

  /**
   * All writes happen under playbackStateLock. The field is volatile as well, so reads outside the
   * lock see the latest state.
   */
  private volatile PlaybackState playbackState = PlaybackState.PAUSED_BEGINNING;
  /**
   * Guards playbackState, currentXPosition and savedPlaybackState together, so that a state and
   * its position are always read as a matching pair.
   */
  private Object playbackStateLock = new Object();

  /**
   * @see #STEPS_PER_VISIBLE_RANGE
   */
  private int stepSizeInSampleCounts = 1;
  /**
   * This is always twice stepSizeInSampleCounts. Both are recalculated together.
   */
  private int stepSizeTwiceSpeedInSampleCounts = 1;

  private UnifiedTimestamps unifiedTimestamps;

  private boolean logRequestedTimestamp = false;

  private double visibleRange = 0.0;

  /** Save the previous playback state to be restored later. */
  private PlaybackState savedPlaybackState;

  /**
   * While true, restorePlaybackState leaves the saved state in place.
   */
  private boolean mmDataParsingInProgress = false;


  /**
   * Constructing the worker does not start any thread, and the step sizes stay 1 until unified
   * timestamps are set and recalculated.
   */
  public PlaybackHmiUpdateWorker(double xMin, double xMax, double initialXPosition)
  {
    this.xMin = xMin;
    this.xMax = xMax;
    this.initialXPosition = initialXPosition;
    this.currentXPosition = initialXPosition;

    // The property is read once at construction. Changing it later has no effect on this instance.
    logRequestedTimestamp = isLogRequestedTimestampEnabled();

    // Set the initial visible range to the constructor range
    setVisibleRange(xMax - xMin);
  }


  /**
   * Sets the visible range on the chart, so the {@link UnifiedTimestamps#getAverageSamplingPeriod()} can be used to determine
   * how many samples to skip when moving the X indicator position. A range of {@link #STEPS_PER_VISIBLE_RANGE} steps is used.
   * @param visibleRange
   */
  public void setVisibleRange(double visibleRange)
  {
    this.visibleRange = visibleRange;

    // Recalculate the step sizes right away if unified timestamps are available
    if (unifiedTimestamps != null)
    {
      calcuateUnifiedTimestampsStepSizes();
    }
  }


  public int getStepSizeInSampleCounts()
  {
    return stepSizeInSampleCounts;
  }


  private void calcuateUnifiedTimestampsStepSizes()
  {
    // Calculate the stepSize to advance one visible range "virtual pixel" at a time. In other words, skip over samples
    double numSamplesInVisibleRange = visibleRange / unifiedTimestamps.getAverageSamplingPeriod();
    // Worked example: a 10 s visible range at an average sampling period of 0.001 s gives 10,000
    // samples, and 10,000 / 1000 = 10 samples per step. A 0.5 s range gives 500 / 1000 = 0.5,
    // which rounds to 1.
    stepSizeInSampleCounts = (int)Math.round(numSamplesInVisibleRange / STEPS_PER_VISIBLE_RANGE);

    // Short ranges round to 0; for example 0.4 s at 1 kHz gives 400 / 1000 = 0.4. The step must
    // stay at least 1 sample or playback would never move. A zero average period gives Infinity or
    // NaN, which rounds and casts to -1 or 0, so it is also caught here.
    if (stepSizeInSampleCounts <= 0)
    {
      stepSizeInSampleCounts = 1;
    }

    // Twice speed skips twice as many samples per tick rather than ticking faster, so the 30 ms
    // period stays the same. For example, a step of 10 becomes 20.
    stepSizeTwiceSpeedInSampleCounts = stepSizeInSampleCounts * 2;

    if (logRequestedTimestamp && LOG.isInfoEnabled())
    {
      LOG.info(String.format(
          "numSamplesInVisibleRange=%f, stepSizeInSampleCounts=%d, stepSizeTwiceSpeedInSampleCounts=%d,",
          numSamplesInVisibleRange, stepSizeInSampleCounts, stepSizeTwiceSpeedInSampleCounts));
    }
  }


  public void setUnifiedTimestamps(UnifiedTimestamps unifiedTimestamps)
  {
    // Setting the timestamps does not recalculate the step sizes. They are refreshed by start,
    // resumeThread, setVisibleRange or onUnifiedTimestampsMergeCompleted.
    this.unifiedTimestamps = unifiedTimestamps;
  }


  /**
   * Notify all listeners that the playback state has changed
   * @param playbackState
   */
  private void notifyPlaybackStateChanged(PlaybackState playbackState)
  {

    // Listeners come from the superclass list. Only PlaybackHmiUpdateWorkerListener instances
    // receive playback events, and all others are skipped.
    for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners)
    {
      if (hmiUpdateWorkerListener instanceof PlaybackHmiUpdateWorkerListener)
      {
        PlaybackHmiUpdateWorkerListener playbackHmiUpdateWorkerListener = (PlaybackHmiUpdateWorkerListener) hmiUpdateWorkerListener;
        playbackHmiUpdateWorkerListener.playbackStateChanged(playbackState);
      }
    }
  }


  /**
   * Notify all listeners that the playback X indicator position has changed
   * @param xIndicatorPosition
   */
  private void notifyplaybackPositionChanged(double xIndicatorPosition)
  {

    for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners)
    {
      if (hmiUpdateWorkerListener instanceof PlaybackHmiUpdateWorkerListener)
      {
        PlaybackHmiUpdateWorkerListener playbackHmiUpdateWorkerListener = (PlaybackHmiUpdateWorkerListener) hmiUpdateWorkerListener;
        playbackHmiUpdateWorkerListener.playbackPositionChanged(xIndicatorPosition);
      }
    }

  }


  /**
   * Starts thread (or restarts it if it was stopped)
   */
  @Override
  public void start()
  {
    // A public start always returns to the initial position in PAUSED and notifies listeners
    // before the threads run.
    start(true);
  }


  private void start(boolean resetXIndicatorPosition)
  {
    if (resetXIndicatorPosition)
    {
      // Reset the x indicator position to the initial position
      resetXIndicatorPosition();
    }

    // Calculate the step size before the thread starts if possible
    if (unifiedTimestamps != null)
    {
      // When timestamps are set, the step size is refreshed on every start so it matches the
      // current visible range.
      calcuateUnifiedTimestampsStepSizes();
    }

    // The superclass thread is started before the x position thread.
    super.start();

    {
      xPositionThreadRunning = true;

      // A new thread is created on every start. The old one is only released by stop.
      xPositionThread = new HmiThread(new Runnable()
      {

        @Override
        public void run()
        {
          xPositionUpdateThreadFunction();
        }

      }, "PlaybackHmiUpdateWorker.xPositionThread");

      xPositionThread.start();

    }
  }


  /**
   * Stop the X position update thread and the HmiUpdate thread. Does not wait for the threads to end.
   */
  public void pauseThread()
  {
    // Waiting here would hold playbackStateLock while joining the x position thread, which takes
    // the same lock on every pass, so the stop must not wait.
    synchronized (playbackStateLock)
    {
      // Call stop, but don't wait
      stop(false);
    }
  }


  /**
   * Resume the X position update thread (that was previously stopped with the {@link PlaybackHmiUpdateWorker#pauseThread()})
   */
  public void resumeThread()
  {
    // Resuming keeps the current position and state. Only the step sizes are recalculated.
    synchronized (playbackStateLock)
    {
      // Don't reset the x indicator position since the thread was paused. The step size is recalculated.
      start(false);
    }
  }


  /**
   * Read from the property 'DataLoggerPlayback.logRequestedTimestamp', a non-zero value enables this logging
   */
  private boolean isLogRequestedTimestampEnabled()
  {
    return PropertyManager.getIntProperty("DataLoggerPlayback.logRequestedTimestamp", 0) != 0;
  }


  /**
   * Convert an x axis value from absolute to trigger relative
   * @param absoluteTimestamp
   * @return triggerRelativeTimestamp
   */
  private double absoluteToTriggerRelativeTimestamp(double absoluteTimestamp)
  {
    double relativeToTriggerTimestamp = absoluteTimestamp;

    // Change the absolute timestamp to a trigger relative one, if there is a trigger
    Double triggerTimestamp = unifiedTimestamps.getTriggerTimestamp();
    if (triggerTimestamp != null)
    {
      // Worked example: with a trigger at 100.0 s, an absolute timestamp of 102.5 s becomes 2.5 s.
      // When there is no trigger, the absolute value is kept as is.
      relativeToTriggerTimestamp -= triggerTimestamp.doubleValue();
    }

    return relativeToTriggerTimestamp;
  }


  /**
   * Reset the X indicator position to the timestamp found for the initial x position and pause playback.
   */
  public void resetXIndicatorPosition()
  {
    PlaybackState safeCopyPlaybackState;
    double safeCopyCurrentXPosition;

    synchronized (playbackStateLock)
    {
      if (unifiedTimestamps != null)
      {
        if (logRequestedTimestamp && LOG.isInfoEnabled())
        {
          Double firstTimestamp = unifiedTimestamps.seekFirstTimestamp();
          Double lastTimestamp = unifiedTimestamps.seekLastTimeStamp();
          Double averageSamplingPeriod = unifiedTimestamps.getAverageSamplingPeriod();

          LOG.info(String.format("Unified timestamp range is %.3f to %.3f", firstTimestamp, lastTimestamp));
          LOG.info(String.format("Unified timestamp averageSamplingPeriod = %.3f", averageSamplingPeriod));
          LOG.info(String.format("Seeking initialXPosition = %.3f", initialXPosition));
        }

        // When no timestamp is found, currentXPosition keeps its previous value, but the state is
        // still set to PAUSED and both notifications still fire.
        Double absoluteTimestamp = unifiedTimestamps.seekTimestampRelativeToTrigger(initialXPosition);
        if (absoluteTimestamp != null)
        {
          // Unified timestamps are absolute, but currentXPosition, xMin and xMax are trigger
          // relative. Every position taken from a seek is converted before it is stored or
          // compared.
          currentXPosition = absoluteToTriggerRelativeTimestamp(absoluteTimestamp.doubleValue());
          logRequestedTimestamp(absoluteTimestamp.doubleValue());
        }
      }
      else
      {
        // No unified timestamps are available
        currentXPosition = initialXPosition;
      }

      // A reset pauses with PAUSED, not PAUSED_BEGINNING, even though the position is the initial
      // one.
      playbackState = PlaybackState.PAUSED;
      safeCopyPlaybackState = playbackState;
      safeCopyCurrentXPosition = currentXPosition;
    }

    // Notifications are fired after the lock is released, so listener code never runs while
    // playbackStateLock is held.
    notifyPlaybackStateChanged(safeCopyPlaybackState);
    notifyplaybackPositionChanged(safeCopyCurrentXPosition);
  }


  /**
   * Refresh the X indicator position simply notifying the registered HMI update listeners of the current position.
   */
  public void refreshXIndicatorPosition()
  {
    double safeCopyCurrentXPosition;

    synchronized (playbackStateLock)
    {
      safeCopyCurrentXPosition = currentXPosition;
    }

    notifyplaybackPositionChanged(safeCopyCurrentXPosition);
  }


  /**
   * Callback for when the unified timestamps merge operation has completed. Recalculate the step sizes
   */
  public void onUnifiedTimestampsMergeCompleted()
  {
    // This dereferences unifiedTimestamps without a null check, so setUnifiedTimestamps must have
    // been called with a non-null value before the merge completes.
    calcuateUnifiedTimestampsStepSizes();
  }


  /**
   * Sets the new x indicator position, moving forwards. If the end is reached, the playback state is changed to
   * PAUSED_END. State and position change notifications are processed afterwards.
   */
  private void incrementXIndicatorPosition()
  {
    PlaybackState safeCopyPlaybackState = null;
    // A null means "nothing to notify". Without unified timestamps, a step or a play tick changes
    // nothing and fires nothing.
    Double safeCopyCurrentXPosition = null;

    synchronized (playbackStateLock)
    {
      if (unifiedTimestamps != null)
      {
        // Only change the x indicator if it hasn't reached the end yet
        if (unifiedTimestamps.hasNextTimestamp())
        {
          double absoluteTimestamp = unifiedTimestamps.seekNextNthTimestamp(stepSizeInSampleCounts);
          // From here on, the trigger-relative position is compared directly against xMin and
          // xMax. Going past xMax clamps it to xMax and forces PAUSED_END.
          currentXPosition = absoluteToTriggerRelativeTimestamp(absoluteTimestamp);
          logRequestedTimestamp(absoluteTimestamp);
        }
        else
        {
          // There are no samples left, so the position is left unchanged and only the state
          // changes.
          playbackState = PlaybackState.PAUSED_END;
          safeCopyPlaybackState = playbackState;
        }

        // Verify the new position isn't larger than the max
        if (currentXPosition < xMax)
        {
          // Change the playback state from BEGIN to PAUSED if necessary
          if (playbackState == PlaybackState.PAUSED_BEGINNING)
          {
            // Only PAUSED_BEGINNING is turned into PAUSED. A PLAYING state is left unchanged, so
            // the thread keeps advancing.
            playbackState = PlaybackState.PAUSED;
            safeCopyPlaybackState = playbackState;
          }
        }
        else
        {
          // Change the position and playback state to PAUSED_END instead of ignoring this update, and notify listeners
          currentXPosition = xMax;
          playbackState = PlaybackState.PAUSED_END;
          safeCopyPlaybackState = playbackState;
        }

        safeCopyCurrentXPosition = currentXPosition;
      }
    }

    // Fire the notifications outside of the playbackStateLock
    if (safeCopyPlaybackState != null)
    {
      notifyPlaybackStateChanged(safeCopyPlaybackState);
    }

    if (safeCopyCurrentXPosition != null)
    {
      notifyplaybackPositionChanged(safeCopyCurrentXPosition.doubleValue());
    }
  }


  /**
   * Sets the new x indicator position, moving forwards at twice the speed. If the end is reached, the playback state is
   * changed to PAUSED_END. State and position change notifications are processed afterwards.
   */
  private void incrementXIndicatorPositionTwiceSpeed()
  {
    PlaybackState safeCopyPlaybackState = null;
    Double safeCopyCurrentXPosition = null;

    synchronized (playbackStateLock)
    {
      if (unifiedTimestamps != null)
      {
        // Only change the x indicator if it hasn't reached the end yet
        if (unifiedTimestamps.hasNextTimestamp())
        {
          // Advancing at twice the speed means double the number of steps
          double absoluteTimestamp = unifiedTimestamps.seekNextNthTimestamp(stepSizeTwiceSpeedInSampleCounts);
          // The same rules as incrementXIndicatorPosition apply, with twice the step size.
          currentXPosition = absoluteToTriggerRelativeTimestamp(absoluteTimestamp);
          logRequestedTimestamp(absoluteTimestamp);
        }
        else
        {
          playbackState = PlaybackState.PAUSED_END;
          safeCopyPlaybackState = playbackState;
        }


        // Verify the new position isn't larger than the max
        if (currentXPosition < xMax)
        {
          // Change the playback state from BEGIN to PAUSED if necessary
          if (playbackState == PlaybackState.PAUSED_BEGINNING)
          {
            playbackState = PlaybackState.PAUSED;
            safeCopyPlaybackState = playbackState;
          }
        }
        else
        {
          // Change the position and playback state to PAUSED_END instead of ignoring this update, and notify listeners
          currentXPosition = xMax;
          playbackState = PlaybackState.PAUSED_END;
          safeCopyPlaybackState = playbackState;
        }

        safeCopyCurrentXPosition = Double.valueOf(currentXPosition);
      }
    }

    // Fire the notifications outside of the playbackStateLock
    if (safeCopyPlaybackState != null)
    {
      notifyPlaybackStateChanged(safeCopyPlaybackState);
    }

    if (safeCopyCurrentXPosition != null)
    {
      notifyplaybackPositionChanged(safeCopyCurrentXPosition.doubleValue());
    }
  }


  /**
   * Sets the new x indicator position, moving backwards. If the beginning is reached, the playback state is changed to
   * PAUSED_BEGINNING. State and position change notifications are processed afterwards.
   */
  private void decrementXIndicatorPosition()
  {
    PlaybackState safeCopyPlaybackState = null;
    Double safeCopyCurrentXPosition = null;

    synchronized (playbackStateLock)
    {
      if (unifiedTimestamps != null)
      {
        // Only change the x indicator if it hasn't reached the beginning yet
        if (unifiedTimestamps.hasPreviousTimestamp())
        {
          // Moving backwards mirrors the forward case: reaching xMin or the first sample gives
          // PAUSED_BEGINNING, and leaving PAUSED_END gives PAUSED.
          double absoluteTimestamp = unifiedTimestamps.seekPreviousNthTimestamp(stepSizeInSampleCounts);
          currentXPosition = absoluteToTriggerRelativeTimestamp(absoluteTimestamp);
          logRequestedTimestamp(absoluteTimestamp);
        }
        else
        {
          playbackState = PlaybackState.PAUSED_BEGINNING;
          safeCopyPlaybackState = playbackState;
        }

        // Verify the new position isn't smaller than the min
        if (currentXPosition > xMin)
        {
          // Change the playback state from end to paused
          if (playbackState == PlaybackState.PAUSED_END)
          {
            playbackState = PlaybackState.PAUSED;
            safeCopyPlaybackState = playbackState;
          }
        }
        else
        {
          // Change the position and playback state to PAUSED_BEGINNING instead of ignoring this update, and notify listeners
          currentXPosition = xMin;
          playbackState = PlaybackState.PAUSED_BEGINNING;
          safeCopyPlaybackState = playbackState;
        }

        safeCopyCurrentXPosition = currentXPosition;
      }
    }

    // Fire the notifications outside of the playbackStateLock
    if (safeCopyPlaybackState != null)
    {
      notifyPlaybackStateChanged(safeCopyPlaybackState);
    }

    if (safeCopyCurrentXPosition != null)
    {
      notifyplaybackPositionChanged(safeCopyCurrentXPosition.doubleValue());
    }
  }


  /**
   * Sets the new x indicator position, moving backwards at twice the speed. If the beginning is reached, the playback
   * state is changed to PAUSED_BEGINNING. State and position change notifications are processed afterwards.
   */
  private void decrementXIndicatorPositionTwiceSpeed()
  {
    PlaybackState safeCopyPlaybackState = null;
    Double safeCopyCurrentXPosition = null;

    synchronized (playbackStateLock)
    {
      if (unifiedTimestamps != null)
      {
        // Only change the x indicator if it hasn't reached the beginning yet
        if (unifiedTimestamps.hasPreviousTimestamp())
        {
          // Moving at twice the speed means double the number of steps
          double absoluteTimestamp = unifiedTimestamps.seekPreviousNthTimestamp(stepSizeTwiceSpeedInSampleCounts);
          currentXPosition = absoluteToTriggerRelativeTimestamp(absoluteTimestamp);
          logRequestedTimestamp(absoluteTimestamp);
        }
        else
        {
          playbackState = PlaybackState.PAUSED_BEGINNING;
          safeCopyPlaybackState = playbackState;
        }

        // Verify the new position isn't smaller than the min
        if (currentXPosition > xMin)
        {
          // Change the playback state from end to paused
          if (playbackState == PlaybackState.PAUSED_END)
          {
            playbackState = PlaybackState.PAUSED;
            safeCopyPlaybackState = playbackState;
          }
        }
        else
        {
          // Change the position and playback state to PAUSED_BEGINNING instead of ignoring this update, and notify listeners
          currentXPosition = xMin;
          playbackState = PlaybackState.PAUSED_BEGINNING;
          safeCopyPlaybackState = playbackState;
        }

        safeCopyCurrentXPosition = currentXPosition;
      }
    }

    // Fire the notifications outside of the playbackStateLock
    if (safeCopyPlaybackState != null)
    {
      notifyPlaybackStateChanged(safeCopyPlaybackState);
    }

    if (safeCopyCurrentXPosition != null)
    {
      notifyplaybackPositionChanged(safeCopyCurrentXPosition.doubleValue());
    }
  }


  private void xPositionUpdateThreadFunction()
  {
    LOG.debug("X position update thread has been started...");

    // Each pass moves at most one step and then sleeps 30 ms. Worked example: 1000 steps per
    // visible range take about 1000 × 30 ms = 30 s to cross the range at normal speed, and about
    // 15 s at twice speed, plus processing time.
    while (xPositionThreadRunning && Thread.currentThread() == xPositionThread)
    {
      PlaybackState safeCopyPlaybackState;

      synchronized (playbackStateLock)
      {
        // The state is only snapshotted here. The move method locks again, so a pause or seek
        // between the two lock sections is not seen until that method reads the fields itself.
        safeCopyPlaybackState = playbackState;
      }

      // Only the four PLAYING states move the position. PAUSED, PAUSED_BEGINNING, PAUSED_END and
      // SEEKING fall through, and the loop just sleeps.
      switch (safeCopyPlaybackState)
      {
      case PLAYING_FORWARDS:
        incrementXIndicatorPosition();
        break;

      case PLAYING_FORWARDS_TWICE:
        incrementXIndicatorPositionTwiceSpeed();
        break;

      case PLAYING_BACKWARDS:
        decrementXIndicatorPosition();
        break;

      case PLAYING_BACKWARDS_TWICE:
        decrementXIndicatorPositionTwiceSpeed();
        break;
      }

      try
      {
        Thread.sleep(PLAYBACK_UPDATE_PERIOD_MILLI_SECONDS);
      }
      catch (InterruptedException e)
      {
        LOG.error("X position update thread was interrupted", e);
        // Restores the interrupt status. The loop itself ends only when xPositionThreadRunning is
        // cleared by stop.
        Thread.currentThread().interrupt();
      }

    }

    LOG.info("X position update thread has ended.");
  }


  /**
   * End the worker thread if it was running (also waits for it to join if param true).
   * @param wait Wait for the thread to join.
   */
  @Override
  public void stop(boolean wait)
  {
    // super.stop is called even when no x position thread exists.
    if (xPositionThread != null)
    {
      xPositionThreadRunning = false;

      if (wait)
      {
        try
        {
          xPositionThread.join();
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
      }

      // With wait false, the old thread may still finish its current pass after this returns,
      // while a later start creates a new thread.
      xPositionThread = null;
    }

    super.stop(wait);
  }


  /**
   * This only sets the state; the x position thread performs the movement on its next pass. Any
   * saved state is left untouched.
   */
  public void playBackwards()
  {
    PlaybackState safeCopyPlaybackState;

    synchronized (playbackStateLock)
    {
      playbackState = PlaybackState.PLAYING_BACKWARDS;
      safeCopyPlaybackState = playbackState;
    }

    notifyPlaybackStateChanged(safeCopyPlaybackState);
  }


  /**
   * Saves the playback state if none is saved yet and it is currently not in SEEKING mode. Sets the playback state to the
   * specified one. A more recently saved state won't be overwritten. A playback state notification is processed afterwards.
   *
   * NOTE: Usage of this method implies the {@link PlaybackHmiUpdateWorker#restorePlaybackState} method will be used
   * down the road.
   * @param newPlaybackState New playback state to set
   */
  private void saveThenModifyPlaybackState(PlaybackState newPlaybackState)
  {
    PlaybackState safeCopyPlaybackState;

    synchronized (playbackStateLock)
    {
      // Only save the previous state if it isn't already set, and we weren't seeking when this method was called, so it
      // could be restored later.
      if ((savedPlaybackState == null) && (playbackState != PlaybackState.SEEKING))
      {
        // Only the first state is saved, so repeated seekPosition calls do not overwrite it.
        // SEEKING is never saved, so a seek can never restore into SEEKING.
        savedPlaybackState = playbackState;
      }

      playbackState = newPlaybackState;
      safeCopyPlaybackState = playbackState;
    }

    // This is only null if a null state was passed in.
    if (safeCopyPlaybackState != null)
    {
      notifyPlaybackStateChanged(safeCopyPlaybackState);
    }
  }


  /**
   * Restores the playback state back to whatever its value was last saved as via {@link #saveThenModifyPlaybackState},
   * if no measurement module data parsing is in progress. State and position notifications are processed afterwards.
   *
   * This method also checks the playback position, to determine whether it's at the beginning or end. Otherwise any
   * non-playing state is changed to PAUSED.
   */
  private void restorePlaybackState()
  {
    PlaybackState safeCopyPlaybackState;
    double safeCopyCurrentXPosition;

    synchronized (playbackStateLock)
    {
      // Only restore if a state is still saved and no MM data parsing is in progress
      if ((savedPlaybackState != null) && !mmDataParsingInProgress)
      {
        playbackState = savedPlaybackState;
        savedPlaybackState = null;
      }

      // Checking for a position at the beginning or end
      if (currentXPosition <= xMin)
      {
        // A bound overrides any restored state, including a PLAYING state. A position at or below
        // xMin always ends as PAUSED_BEGINNING, and one at or above xMax always ends as
        // PAUSED_END.
        currentXPosition = xMin;
        playbackState = PlaybackState.PAUSED_BEGINNING;
        safeCopyPlaybackState = playbackState;
      }
      else if (currentXPosition >= xMax)
      {
        currentXPosition = xMax;
        playbackState = PlaybackState.PAUSED_END;
        safeCopyPlaybackState = playbackState;
      }
      else
      {
        // Change the state from SEEKING to PAUSED

        // But don't change the playback state if it is PLAYING
        if ((playbackState != PlaybackState.PLAYING_BACKWARDS)
            && (playbackState != PlaybackState.PLAYING_BACKWARDS_TWICE) && (playbackState != PlaybackState.PLAYING_FORWARDS)
            && (playbackState != PlaybackState.PLAYING_FORWARDS_TWICE))
        {
          // Any non-playing state inside the range becomes PAUSED, including SEEKING and a
          // restored PAUSED_BEGINNING or PAUSED_END.
          playbackState = PlaybackState.PAUSED;
        }
        safeCopyPlaybackState = playbackState;
      }

      safeCopyCurrentXPosition = currentXPosition;

    }

    notifyPlaybackStateChanged(safeCopyPlaybackState);
    notifyplaybackPositionChanged(safeCopyCurrentXPosition);
  }


  public void stepBackwards()
  {
    // Moves exactly one step whatever the state, so it also works while paused.
    decrementXIndicatorPosition();
  }


  public void pause()
  {
    PlaybackState safeCopyPlaybackState;

    synchronized (playbackStateLock)
    {
      playbackState = PlaybackState.PAUSED;
      safeCopyPlaybackState = playbackState;
    }

    notifyPlaybackStateChanged(safeCopyPlaybackState);
  }


  public void stepForwards()
  {
    incrementXIndicatorPosition();
  }


  public void playForwards()
  {
    PlaybackState safeCopyPlaybackState;

    synchronized (playbackStateLock)
    {
      playbackState = PlaybackState.PLAYING_FORWARDS;
      safeCopyPlaybackState = playbackState;
    }

    notifyPlaybackStateChanged(safeCopyPlaybackState);
  }


  public void playForwardsTwiceSpeed()
  {
    PlaybackState safeCopyPlaybackState;

    synchronized (playbackStateLock)
    {
      playbackState = PlaybackState.PLAYING_FORWARDS_TWICE;
      safeCopyPlaybackState = playbackState;
    }

    notifyPlaybackStateChanged(safeCopyPlaybackState);
  }


  public void playBackwardsTwiceSpeed()
  {
    PlaybackState safeCopyPlaybackState;

    synchronized (playbackStateLock)
    {
      playbackState = PlaybackState.PLAYING_BACKWARDS_TWICE;
      safeCopyPlaybackState = playbackState;
    }

    notifyPlaybackStateChanged(safeCopyPlaybackState);
  }


  /**
   * Seek started at the specified x axis position. The seek at this point is tentative, since the mouse button was not
   * released yet. The playback state will be set to SEEKING, and a position change notification will be processed.
   * @param xPosition
   */
  public void seekStarted(double xPosition)
  {
    // Save the current playback state, so that when the mouse is released it can be restored back to the current state.
    saveThenModifyPlaybackState(PlaybackState.SEEKING);

    // The state change and the position update use separate lock sections, so the SEEKING
    // notification fires before the new position is stored.
    double safeCopyCurrentXPosition;
    synchronized (playbackStateLock)
    {
      currentXPosition = xPosition;
      safeCopyCurrentXPosition = currentXPosition;
    }

    notifyplaybackPositionChanged(safeCopyCurrentXPosition);
  }


  /**
   * Seek is in progress with the mouse button being down. The playback state will remain SEEKING, and a position change
   * notification will be processed.
   * @param xPosition
   */
  public void seekPosition(double xPosition)
  {
    // Set the SEEKING state, saving the previous state if it isn't saved yet
    saveThenModifyPlaybackState(PlaybackState.SEEKING);

    double safeCopyCurrentXPosition;
    synchronized (playbackStateLock)
    {
      currentXPosition = xPosition;
      safeCopyCurrentXPosition = currentXPosition;
    }

    notifyplaybackPositionChanged(safeCopyCurrentXPosition);
  }


  /**
   * Seek ended at the specified x axis position. The final seek position is set, and the previous playback state is
   * restored, followed by processing a position change notification.
   * @param xPosition
   */
  public void seekEnded(double xPosition)
  {
    synchronized (playbackStateLock)
    {
      if (unifiedTimestamps != null)
      {
        // The lookup uses the xPosition argument. xPosition is also used as is when no timestamp
        // is found or no unified timestamps exist.
        Double absoluteTimestamp = unifiedTimestamps.seekTimestampRelativeToTrigger(xPosition);
        if (absoluteTimestamp != null)
        {
          currentXPosition = absoluteToTriggerRelativeTimestamp(absoluteTimestamp.doubleValue());
          logRequestedTimestamp(absoluteTimestamp.doubleValue());
        }
        else
        {
          // No unified timestamp was found for the position
          currentXPosition = xPosition;
        }
      }
      else
      {
        // No unified timestamps are available
        currentXPosition = xPosition;
      }
    }

    // The saved playback state is not restored while an MM data parser is in progress
    restorePlaybackState();
  }


  /**
   * A Measurement Module data parser is starting. The current playback state is saved and playback is paused until
   * {@link #onMeasurementModuleDataParserCompleted} is called.
   */
  public void onMeasurementModuleDataParserStarting()
  {
    // The flag is set before the state is saved and paused, so a seekEnded arriving during parsing
    // cannot restore the saved state.
    mmDataParsingInProgress  = true;

    // During mmData parsing, the playback is paused.
    saveThenModifyPlaybackState(PlaybackState.PAUSED);
  }

  /**
   * A Measurement Module data parser has completed. The previous playback state is restored, followed by processing a
   * position change notification.
   */
  public void onMeasurementModuleDataParserCompleted()
  {
    // The flag must be cleared before restoring, or the saved state would stay saved.
    mmDataParsingInProgress  = false;
    restorePlaybackState();
  }


  private void logRequestedTimestamp(double absoluteTimestamp)
  {
    if (logRequestedTimestamp && LOG.isInfoEnabled())
    {
      // Call sites update currentXPosition first, so the logged position is the new one.
      LOG.info(String.format("Unified timestamp found, absoluteTimestamp = %.3f, currentXPosition = %.3f", absoluteTimestamp,
          currentXPosition));
    }
  }
}
