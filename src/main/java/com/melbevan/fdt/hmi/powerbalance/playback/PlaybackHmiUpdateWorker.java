package com.melbevan.fdt.hmi.powerbalance.playback;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.powerbalance.livedisplay.HmiUpdateWorker;
import com.melbevan.fdt.hmi.powerbalance.livedisplay.HmiUpdateWorkerListener;
import com.melbevan.fdt.hmi.tools.common.recording.PlaybackFileManagerEvent;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The thread that handles the HMI updates for playback.
 */
public class PlaybackHmiUpdateWorker extends HmiUpdateWorker {
    private static final transient Logger LOG = LoggerFactory
            .getLogger(PlaybackHmiUpdateWorker.class);
    private double initialXPosition;
    private double currentXPosition;
    private volatile boolean xPositionThreadRunning;
    private Thread xPositionThread;
    /**
     * Volatile because the update thread reads it; every write is made while holding
     * playbackStateLock.
     */
    private volatile PlaybackState playbackState = PlaybackState.PAUSED_BEGINNING;
    private PlaybackState preSeekplaybackState = PlaybackState.PAUSED_BEGINNING;
    private Object playbackStateLock = new Object();
    /**
     * Used both as the X increment and as the sleep time in milliseconds: 30 moves the indicator
     * 30 units every 30 ms.
     */
    private double stepSize = 30.0;
    private double xMin;
    private double xMax;
    private static final String PB_HMI_PLAYUPDATE_THREAD_NAME = "PB_HMI_PLAYUPDATE";

    /**
     * Instantiates a new instance of the playback thread.
     * @param display The UI display.
     * @param xMin The X axis minimum.
     * @param xMax The X axis maximum.
     * @param initialXPosition The X position to start at.
     * @param stepSize The initial X axis step size.
     */
    public PlaybackHmiUpdateWorker(Display display, double xMin, double xMax, double initialXPosition,
            double stepSize) {
        super(display);

        this.xMin = xMin;
        this.xMax = xMax;

        this.initialXPosition = initialXPosition;
        this.stepSize = stepSize;

        currentXPosition = initialXPosition;
    }

    /**
     * Notify the listeners that the state changed.
     * @param playbackState The new playback state.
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

    /**
     * Notifies the listeners that position has changed.
     * @param position The new X axis position.
     */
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
        // Listeners get the start position and PAUSED before the worker threads run.
        resetXIndicatorPosition();

        super.start();

        xPositionThreadRunning = true;
        xPositionThread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                xPositionUpdateThreadFunction();
            }
        }, PB_HMI_PLAYUPDATE_THREAD_NAME);

        xPositionThread.start();
    }

    /**
     * Resets the X axis indicator to the start value.
     */
    public void resetXIndicatorPosition() {
        // Listener callbacks run while the lock is held.
        synchronized (playbackStateLock) {
            currentXPosition = initialXPosition;
            notifyplaybackPositionChanged(currentXPosition);

            // Reset reports PAUSED rather than PAUSED_BEGINNING.
            playbackState = PlaybackState.PAUSED;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /**
     * Increments the X Position by one step.
     */
    private void incrementXIndicatorPosition() {
        synchronized (playbackStateLock) {
            currentXPosition += stepSize;

            // Reaching xMax clamps the position and sets PAUSED_END, which ends forward play. With
            // xMax 100, position 90 and step 30, the result is 100.
            if (currentXPosition < xMax) {
                // A step away from the beginning leaves PAUSED_BEGINNING.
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
     * Decrements the X Position by one step.
     */
    private void decrementXIndicatorPosition() {
        synchronized (playbackStateLock) {
            currentXPosition -= stepSize;

            // Mirrors the increment: reaching xMin clamps and sets PAUSED_BEGINNING, which ends
            // backward play.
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

    /**
     * Runs the X position update thread function.
     *
     */
    private void xPositionUpdateThreadFunction() {
        LOG.info("X position update thread has been started...");
        while (xPositionThreadRunning) {
            // Java locks are reentrant, so the nested lock in increment and decrement does not
            // block.
            synchronized (playbackStateLock) {
                // SEEKING, UNLOADED, LOADING and the paused states leave the position alone.
                switch (playbackState) {
                case PLAYING_FORWARDS:
                    incrementXIndicatorPosition();
                    break;
                case PLAYING_BACKWARDS:
                    decrementXIndicatorPosition();
                    break;
                default:
                    // Do nothing.
                    break;
                }
            }

            try {
                // The sleep runs outside the lock so other callers can change the state between
                // ticks.
                Thread.sleep((long) stepSize);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop runs until xPositionThreadRunning is
                // cleared.
                LOG.error("Sleep in X position update thread was interrupted", e);
            }
        }
        LOG.info("X position update thread has ended.");
        // Clears a static flag each time this thread ends.
        PlaybackFileManagerEvent.setIsHamburgerMenu(false);
    }

    @Override
    public void stop(boolean wait) {
        if (xPositionThread != null) {
            // The position thread is stopped before the base worker; without wait it is not
            // joined.
            xPositionThreadRunning = false;
            if (wait) {
                try {
                    xPositionThread.join();
                } catch (InterruptedException e) {
                    // Do nothing.
                }
            }
            xPositionThread = null;
        }

        super.stop(wait);
    }

    /** 
     * Play backwards.
     */
    public void playBackwards() {
        synchronized (playbackStateLock) {
            playbackState = PlaybackState.PLAYING_BACKWARDS;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /**
     * Step backwards.
     */
    public void stepBackwards() {
        // Also valid while paused; it may change the state at either bound.
        decrementXIndicatorPosition();
    }

    /**
     * Pauses the playback.
     */
    public void pause() {
        synchronized (playbackStateLock) {
            playbackState = PlaybackState.PAUSED;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /* step forwards */
    public void stepForwards() {
        incrementXIndicatorPosition();
    }

    /**
     * Play forwards.
     */
    public void playForwards() {
        synchronized (playbackStateLock) {
            playbackState = PlaybackState.PLAYING_FORWARDS;
            notifyPlaybackStateChanged(playbackState);
        }
    }

    /**
     * Seeking in to playback.
     * @param xPosition The X axis position.
     */
    public void seekStarted(double xPosition) {
        synchronized (playbackStateLock) {
            // The state before the seek is kept so seekEnded can resume it.
            preSeekplaybackState = playbackState;
            // SEEKING stops the update loop from moving the position during the seek.
            playbackState = PlaybackState.SEEKING;
            notifyPlaybackStateChanged(playbackState);

            // We want the indicator to be visible while seeking so, we can see where we are
            // in the X series (although the playbackState will alert the play screen we are
            // seeking an not playing).
            currentXPosition = xPosition;
            notifyplaybackPositionChanged(currentXPosition);
        }
    }

    /**
     * The seek position.
     * @param xPosition The X position.
     */
    public void seekPosition(double xPosition) {
        synchronized (playbackStateLock) {
            currentXPosition = xPosition;

            notifyplaybackPositionChanged(currentXPosition);
        }
    }

    /**
     * Seek process ended.
     * @param xPosition the position.
     */
    public void seekEnded(double xPosition) {
        synchronized (playbackStateLock) {
            currentXPosition = xPosition;

            // Ending at or beyond a bound clamps there and pauses at that end.
            if (currentXPosition <= xMin) {
                currentXPosition = xMin;
                playbackState = PlaybackState.PAUSED_BEGINNING;
                notifyPlaybackStateChanged(playbackState);
            } else if (currentXPosition >= xMax) {
                currentXPosition = xMax;
                playbackState = PlaybackState.PAUSED_END;
                notifyPlaybackStateChanged(playbackState);
            } else {

                // Restore the playback state to what is was before the seek started.
                playbackState = preSeekplaybackState;

                // Only playing states resume; any other state becomes PAUSED, for example
                // PAUSED_END after a seek into the middle.
                if (playbackState != PlaybackState.PLAYING_BACKWARDS
                        && playbackState != PlaybackState.PLAYING_FORWARDS) {
                    playbackState = PlaybackState.PAUSED;
                }
                notifyPlaybackStateChanged(playbackState);
            }

            notifyplaybackPositionChanged(currentXPosition);

            LOG.info("xPosition={}, preSeekplaybackState={} playbackState={}",
                    xPosition, preSeekplaybackState, playbackState);
        }
    }
}
