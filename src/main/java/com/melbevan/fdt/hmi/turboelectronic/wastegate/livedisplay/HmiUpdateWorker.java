package com.melbevan.fdt.hmi.turboelectronic.wastegate.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background worker thread that provides periodic update requests to the HMI objects in the
 * application.
 */
public class HmiUpdateWorker {
    
    private static final Logger LOG = LoggerFactory.getLogger(HmiUpdateWorker.class);
    
    /**
     * Default number of milliseconds between successive updates.
     */
    private static final int DEFAULT_UPDATE_RATE = 30;
    
    /**
     * Listeners are notified in insertion order, and a listener added twice is called twice.
     */
    protected List<HmiUpdateWorkerListener> listeners = new ArrayList<HmiUpdateWorkerListener>();
    
    /**
     * Thread object.
     */
    private Thread thread;
    
    /**
     * Flag indicating whether thread should continue running. Also used to signal a thread
     * to stop running.
     */
    private volatile boolean running;
    
    /**
     * Adds a listener to receive update events.
     * 
     * @param hmiUpdateWorkerListener update listener object
     */
    public void addHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.add(hmiUpdateWorkerListener);
    }

    /**
     * Removes a listener from receiving update events.
     * 
     * @param hmiUpdateWorkerListener update listener object
     */
    public void removeHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.remove(hmiUpdateWorkerListener);
    }
    
    
    protected void notifyUpdateDigitalView() {
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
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
     * Starts the update thread.
     */
    public void start() {
        // running is set before the thread starts, so the loop's first check sees true.
        running = true;
        thread = new HmiThread(new Runnable() {
            public void run() {
                threadProc();
            }
        }, "HmiUpdateWorker.thread");
        thread.start();
    }
    
    /**
     * Method that performs the update background work.
     */
    private void threadProc() {
        // The period comes from the property HmiUpdateWorker.updateRate and defaults to 30 ms,
        // about 33 cycles per second plus update time.
        int xyplotUpdateRate = PropertyManager.getIntProperty("HmiUpdateWorker.updateRate", 
                                                                  DEFAULT_UPDATE_RATE);
        LOG.info("Turbo Wastegate HMI update thread procedure has been started...");
        while (running) {
            // The four notifications run synchronously on the UI thread in this order, and the
            // worker waits for them before sleeping.
            DisplayUtils.syncExec(new Runnable() {
              public void run() {
                  notifyUpdateDigitalView();
                  notifyUpdateXYPlotView();  
                  notifyUpdateTableView();
                  notifyResetTrigger();
                }
            });
            try {
                Thread.sleep(xyplotUpdateRate);
            } catch (InterruptedException e) {
                LOG.error("HMI update sleep was interrupted", e);
            }
        }
        LOG.info("HMI update thread procedure has ended.");
    }
    
    /**
     * Stops the update thread.
     */
    public void stop() {
        stop(false);
    }

    /**
     * Stops the update thread.
     * 
     * @param wait if true, this method will not return until the thread finishes
     */
    public void stop(boolean wait) {
        // Calling stop before start, or a second time, does nothing. Without wait, the worker may
        // still finish its current cycle after this returns.
        if (thread != null) {
            running = false;
            if (wait) {
                try {
                    // Do not wait from the UI thread: the worker may be blocked in syncExec on
                    // that thread, and join would never return.
                    thread.join();
                }
                catch (java.lang.InterruptedException e) {
                }
            }
            thread = null;
        }
    }
}
