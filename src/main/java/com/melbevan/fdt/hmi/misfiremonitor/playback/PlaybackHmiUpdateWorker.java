/*
 * Moves a playback cursor along an x axis between xMin and xMax, on top of the HmiUpdateWorker
 * base. A second HmiThread wakes every stepSize milliseconds. While the state is PLAYING_FORWARDS
 * or PLAYING_BACKWARDS, it moves the cursor by stepSize. The cursor position and state are shared
 * between that thread and the play, pause, step and seek calls, all guarded by playbackStateLock.
 * Each change is reported, under that lock, to listeners that implement
 * PlaybackHmiUpdateWorkerListener. Reaching a bound switches to PAUSED_END or PAUSED_BEGINNING,
 * which halts automatic movement.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.HmiUpdateWorker;
import com.melbevan.fdt.hmi.misfiremonitor.livedisplay.HmiUpdateWorkerListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker responsible for updating Misfire Monitor HMI elements during recording playback.
 * 
 * 
 */
public class PlaybackHmiUpdateWorker extends HmiUpdateWorker {
    private static final transient Logger LOG = LoggerFactory
            .getLogger(PlaybackHmiUpdateWorker.class);

    private double initialXPosition;
    private double currentXPosition;
    /**
     * Volatile so that the timer loop sees stop() clearing the flag from another thread.
     */
    private volatile boolean xPositionThreadRunning;
    private Thread xPositionThread;

    /**
     * The initial value is replaced by PAUSED when start() resets the cursor.
     */
    private volatile PlaybackState playbackState = PlaybackState.PAUSED_BEGINNING;
    /**
     * Saved by seekStarted and read by seekEnded to resume the earlier play direction.
     */
    private PlaybackState preSeekplaybackState = PlaybackState.PAUSED_BEGINNING;
    /**
     * Java monitors are reentrant, so the timer loop can hold this lock and still call
     * increment/decrement, which take it again.
     */
    private Object playbackStateLock = new Object();

    /**
     * Serves both as x distance per tick and as sleep time in milliseconds; with 30 the cursor
     * moves 30 units every 30 ms, plus processing time.
     */
    private double stepSize = 30;

    private double xMin;
    private double xMax;

    private static final String MM_HMI_PLAYUPDATE_THREAD_NAME = "MM_HMI_PLAYUPDATE";

    public PlaybackHmiUpdateWorker(Display display, double xMin, double xMax,
            double initialXPosition, double stepSize) {
        super(display);
        this.xMin = xMin;
        this.xMax = xMax;
        this.initialXPosition = initialXPosition;
        this.stepSize = stepSize;
        currentXPosition = initialXPosition;
    }

    /**
     * Only listeners implementing PlaybackHmiUpdateWorkerListener are called; plain
     * HmiUpdateWorkerListeners in the inherited list are skipped.
     */
    private void notifyPlaybackStateChanged(PlaybackState playbackState) {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            if (hmiUpdateWorkerListener instanceof PlaybackHmiUpdateWorkerListener) {
                PlaybackHmiUpdateWorkerListener playbackHmiUpdateWorkerListener =
                        (PlaybackHmiUpdateWorkerListener) hmiUpdateWorkerListener;
                playbackHmiUpdateWorkerListener.playbackStateChanged(playbackState);
            }
        }
    }

    private void notifyplaybackPositionChanged(double position) {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            if (hmiUpdateWorkerListener instanceof PlaybackHmiUpdateWorkerListener) {
                PlaybackHmiUpdateWorkerListener playbackHmiUpdateWorkerListener =
                        (PlaybackHmiUpdateWorkerListener) hmiUpdateWorkerListener;
                playbackHmiUpdateWorkerListener.playbackPositionChanged(position);
            }
        }
    }

    @Override
    public void start() {
        // The reset comes before super.start so that listeners see the initial position and PAUSED
        // before any other update.
        resetXIndicatorPosition();

        super.start();

        // The flag is set before the thread starts so that the loop does not exit on its first
        // check.
        xPositionThreadRunning = true;

        xPositionThread =
                new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        xPositionUpdateThreadFunction();
                    }
                }, MM_HMI_PLAYUPDATE_THREAD_NAME);
        xPositionThread.start();
    }

    /**
     * The state becomes PAUSED even when initialXPosition equals xMin, not PAUSED_BEGINNING.
     */
    public void resetXIndicatorPosition() {
        synchronized (playbackStateLock) {
            currentXPosition = initialXPosition;
            notifyplaybackPositionChanged(currentXPosition);
            playbackState = PlaybackState.PAUSED;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /**
     * Example: with xMax 1000, current 980 and step 30, the sum 1010 is clamped to 1000 with
     * PAUSED_END, which stops further timer movement. Equality with xMax also clamps. Inside the
     * range, only PAUSED_BEGINNING changes (to PAUSED), so playing states are kept.
     */
    private void incrementXIndicatorPosition() {
        synchronized (playbackStateLock) {
            currentXPosition += stepSize;
            if (currentXPosition < xMax) {
                if (playbackState == PlaybackState.PAUSED_BEGINNING) {
                    playbackState = PlaybackState.PAUSED;
                    notifyPlaybackStateChanged(playbackState);
                }
            } else {
                currentXPosition = xMax;
                playbackState = PlaybackState.PAUSED_END;
                notifyPlaybackStateChanged(playbackState);
            }
            notifyplaybackPositionChanged(currentXPosition);
        }
    }

    /**
     * Example: with xMin 0, current 20 and step 30, the result -10 is clamped to 0 with
     * PAUSED_BEGINNING. Reaching exactly xMin also clamps, because the test is strict. Inside the
     * range, only PAUSED_END changes to PAUSED.
     */
    private void decrementXIndicatorPosition() {
        synchronized (playbackStateLock) {
            currentXPosition -= stepSize;
            if (currentXPosition > xMin) {
                if (playbackState == PlaybackState.PAUSED_END) {
                    playbackState = PlaybackState.PAUSED;
                    notifyPlaybackStateChanged(playbackState);
                }
            } else {
                currentXPosition = xMin;
                playbackState = PlaybackState.PAUSED_BEGINNING;
                notifyPlaybackStateChanged(playbackState);
            }
            notifyplaybackPositionChanged(currentXPosition);
        }
    }

    private void xPositionUpdateThreadFunction() {
        LOG.info("X position update thread has been started...");
        // The flag is checked once per tick, so a stop takes effect after up to about stepSize
        // milliseconds.
        while (xPositionThreadRunning) {

            synchronized (playbackStateLock) {
                switch (playbackState) {
                    case PLAYING_FORWARDS:
                        incrementXIndicatorPosition();
                        break;

                    case PLAYING_BACKWARDS:
                        decrementXIndicatorPosition();
                        break;

                    default:
                        break;

                }
            }

            try {
                // Sleeping outside the lock keeps play, pause and seek calls from waiting through
                // the whole interval.
                Thread.sleep((long) stepSize);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop continues until xPositionThreadRunning is
                // false.
                LOG.error("Sleep in X position update thread was interrupted", e);
            }

        }
        LOG.info("X position update thread has ended.");
        // Runs once the loop has ended after stop(), and clears a static flag in
        // PlaybackFileManagerEvent.
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
    }

    @Override
    public void stop(boolean wait) {
        // When start() was never called, only the base worker is stopped.
        if (xPositionThread != null) {
            xPositionThreadRunning = false;
            // With wait false this returns immediately, and the timer thread may still complete
            // one more tick.
            if (wait) {
                try {
                    xPositionThread.join();
                } catch (InterruptedException e) {
                }
            }
            // Cleared so that a repeated stop skips this block.
            xPositionThread = null;
        }
        super.stop(wait);
    }

    public void playBackwards() {
        synchronized (playbackStateLock) {
            playbackState = PlaybackState.PLAYING_BACKWARDS;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /**
     * Takes one step without changing a playing state, so the timer keeps moving the cursor
     * afterwards.
     */
    public void stepBackwards() {
        decrementXIndicatorPosition();
    }

    public void pause() {
        synchronized (playbackStateLock) {
            playbackState = PlaybackState.PAUSED;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    public void stepForwards() {
        incrementXIndicatorPosition();
    }

    public void playForwards() {
        synchronized (playbackStateLock) {
            playbackState = PlaybackState.PLAYING_FORWARDS;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /**
     * The timer switch ignores SEEKING, so only seek calls move the cursor until seekEnded.
     */
    public void seekStarted(double xPosition) {
        synchronized (playbackStateLock) {
            preSeekplaybackState = playbackState;
            playbackState = PlaybackState.SEEKING;
            notifyPlaybackStateChanged(playbackState);
            currentXPosition = xPosition;
            notifyplaybackPositionChanged(currentXPosition);
        }
    }

    /**
     * No clamping here, so listeners may receive positions outside xMin..xMax while dragging.
     */
    public void seekPosition(double xPosition) {
        synchronized (playbackStateLock) {
            currentXPosition = xPosition;
            notifyplaybackPositionChanged(currentXPosition);
        }
    }

    /**
     * Listeners get the position after any clamping to the axis bounds.
     */
    public void seekEnded(double xPosition) {
        synchronized (playbackStateLock) {
            currentXPosition = xPosition;

            // Example with xMin 0 and xMax 1000: a seek to 500 from PLAYING_FORWARDS resumes
            // playing forwards, and from PAUSED_END it becomes PAUSED. A seek to -5 gives 0 and
            // PAUSED_BEGINNING, whatever the prior state was.
            if (currentXPosition <= xMin) {
                currentXPosition = xMin;
                playbackState = PlaybackState.PAUSED_BEGINNING;
                notifyPlaybackStateChanged(playbackState);
            } else if (currentXPosition >= xMax) {
                currentXPosition = xMax;
                playbackState = PlaybackState.PAUSED_END;
                notifyPlaybackStateChanged(playbackState);
            } else {
                playbackState = preSeekplaybackState;
                if ((playbackState != PlaybackState.PLAYING_BACKWARDS)
                        && (playbackState != PlaybackState.PLAYING_FORWARDS)) {
                    playbackState = PlaybackState.PAUSED;
                }
                notifyPlaybackStateChanged(playbackState);
            }
            notifyplaybackPositionChanged(currentXPosition);
            // Logs the raw argument next to the resulting state; the clamped position is not
            // logged.
            LOG.info("xPosition={}, preSeekplaybackState={} playbackState={}", xPosition,
                    preSeekplaybackState, playbackState);
        }
    }

}
