package com.melbevan.fdt.hmi.datalogger.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker class running a thread that periodically (every 30 ms by default) notifies the registered listeners to
 * update the digital, plot and table views and to reset the trigger flags.
 * 
 */
public class HmiUpdateWorker {

    private static final Logger LOG = LoggerFactory.getLogger(HmiUpdateWorker.class);

    /**
     * Milliseconds to sleep between update passes. It can be overridden by the property
     * HmiUpdateWorker.updateRate.
     */
    private static final int DEFAULT_UPDATE_RATE = 30;

    /* List of listeners */
    protected List<HmiUpdateWorkerListener> listeners = new ArrayList<HmiUpdateWorkerListener>();

    /** Controlling running status of the thread */
    private volatile boolean running;

    /** The thread which updates the HMI */
    private Thread thread;

    public void addHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.add(hmiUpdateWorkerListener);
    }

    public void removeHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.remove(hmiUpdateWorkerListener);
    }

    protected void notifyUpdateDigitalView() {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            // The digital view is always told that no more data is available.
            boolean moreDataAvailable = false;
            hmiUpdateWorkerListener.updateDigitalView(moreDataAvailable);
        }
    }

    protected void notifyUpdateXYPlotView() {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            hmiUpdateWorkerListener.updatePlotView();
        }
    }

    protected void notifyUpdateTableView() {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            hmiUpdateWorkerListener.updateTableView();
        }
    }

    protected void notifyResetTrigger() {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            hmiUpdateWorkerListener.resetTriggerFlags();
        }
    }

    /* Start the thread */
    public void start() {
        // Set before the thread starts so the loop in threadProc runs at least its first check as
        // true.
        running = true;
        thread = new HmiThread(new Runnable() {
            public void run() {
                threadProc();
            }
        }, "HmiUpdateWorker.thread");
        thread.start();
    }

    private void threadProc() {
        // Read once per thread start. A changed property takes effect only after stop and start.
        final int xyplotUpdateRate = PropertyManager.getIntProperty("HmiUpdateWorker.updateRate",
            DEFAULT_UPDATE_RATE);

        LOG.info("HMI update thread procedure has been started...");
        while (running) {
            // syncExec waits until all four notifications have run, so passes never overlap. Views
            // are updated before trigger flags are reset, so each view sees the flags raised since
            // the last pass.
            DisplayUtils.syncExec(new Runnable() {
                public void run() {
                    notifyUpdateDigitalView();
                    notifyUpdateXYPlotView();
                    notifyUpdateTableView();
                    notifyResetTrigger();
                }
            });
            try {
                // The sleep is added to the time the UI took. The real period is therefore at
                // least the update rate, never exactly it.
                Thread.sleep(xyplotUpdateRate);
            } catch (InterruptedException e) {
                // consume
                LOG.error("HMI update sleep was interrupted", e);
            }
        }

        LOG.info("HMI update thread procedure has ended.");
    }

    /** Requests the thread to stop, but doesn't wait for it to stop. */
    public void stop() {
        stop(false);
    }

    /**
     * Requests the thread to stop, optionally waiting for it to end.
     * 
     * @param waitForJoin
     *            wait for thread to join
     */
    public void stop(boolean waitForJoin) {
        if (thread != null) {
            // Cleared before join; otherwise join would never return. The loop exits after
            // finishing its current pass and sleep.
            running = false;
            if (waitForJoin) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // consume
                }
            }
            // Clearing the reference makes a repeated stop a no-op and lets start create a new
            // thread.
            thread = null;
        }

    }
}
