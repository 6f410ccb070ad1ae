/*
 * Runs a background HmiThread that, about every update-rate milliseconds, hands
 * DisplayUtils.syncExec a pass telling every listener to update digital, plot and table views and
 * then reset trigger flags, in that order. start sets the running flag and launches the thread.
 * stop clears the flag so the loop ends after its current pass and sleep; stop(true) also waits
 * for that.
 */
package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiUpdateWorker {
    private static final Logger LOG                  = LoggerFactory.getLogger(HmiUpdateWorker.class);

    /** Plot update rate. */
    private static final int DEFAULT_UPDATE_RATE = 30;

    /**
     * Null before start and after stop; stop does nothing while it is null.
     */
    private Thread     thread;
    /**
     * Volatile so the worker thread sees the false written by stop.
     */
    private volatile boolean running;

    /**
     * Listeners are called in the order added; one added twice is called twice.
     */
    protected List<HmiUpdateWorkerListener> listeners = new ArrayList<HmiUpdateWorkerListener>();

    public void addHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.add(hmiUpdateWorkerListener);
    }

    public void removeHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.remove(hmiUpdateWorkerListener);
    }

    protected void notifyUpdateDigitalView() {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            // Regular passes never force an update.
            hmiUpdateWorkerListener.updateDigitalView(false);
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
    
    /**
     * Start screen update loop.
     */
    public void start() {
        // Set before the thread starts so the loop's first check passes.
        running = true;
        thread = new HmiThread(new Runnable() {
            @Override
            public void run() {
                threadProc();
            }
        }, "HmiUpdateWorker.thread");
        thread.start();
    }

    /**
     * Background threadProc procedure. Updates digital, plot and table views and resets trigger flags
     * once per configured update rate (in milliseconds).
     */
    private void threadProc() {
        // Read once per thread start, defaulting to 30 ms, so a changed property applies only
        // after a restart.
        int xyplotUpdateRate = PropertyManager.getIntProperty("HmiUpdateWorker.updateRate", DEFAULT_UPDATE_RATE);

        LOG.info("Turbo vane HMI update thread procedure has been started...");
        while (running) {
            DisplayUtils.syncExec(new Runnable() {
                @Override
                public void run() {
                    notifyUpdateDigitalView();
                    notifyUpdateXYPlotView();
                    notifyUpdateTableView();
                    notifyResetTrigger();
                }
            });

            try {
                // Sleep for the update rate and push again
                Thread.sleep(xyplotUpdateRate);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the loop stops only when running is
                // false.
                LOG.error("HMI update sleep was interrupted", e);
            }
        }
        LOG.info("HMI update thread procedure has ended.");
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean wait) {
        if (thread != null) {
            running = false;
            // Without waiting, the thread may still finish its current pass after stop returns.
            if (wait) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // Ignored
                }
            }
            thread = null;
        }
    }

}
