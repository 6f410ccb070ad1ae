package com.melbevan.fdt.hmi.powerbalance.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;

import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This worker thread is used to periodically input into the HMI controls and
 * widgets used in Power Balance.
 */

public class HmiUpdateWorker {

    /**
     * Private singleton logging instance.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(HmiUpdateWorker.class);

    /**
     * Default sleep period between power balance view updates, in milliseconds.
     */
    private static final int DEFAULT_PB_VIEW_UPDATE_RATE = 30;

    /**
     * Thread used to update the power balance view.
     */
    private Thread pbViewThread;

    /**
     * Variable used to keep the thread running, once start() has been called.
     */
    private volatile boolean pbViewRunning;

    /**
     * The SWT display instance in use by the application.
     */
    protected Display display;

    /**
     * List of listeners to this HMI update worker.
     */
    protected Vector<HmiUpdateWorkerListener> listeners = new Vector<HmiUpdateWorkerListener>();

    
    /**
     * PB HMI update worker thread name 
     * 
     */
    private static final String PB_HMIUPDATEWORKER_THREAD_NAME = "PB_HMI_UPDATEWORKER";
    
    /**
     * Default constructor which sets the required display instance.
     * 
     * @param display
     *            The SWT display instance in use by the application.
     */
    public HmiUpdateWorker(Display display) {
        // The display may be null. In that case the thread runs but posts no updates.
        this.display = display;
    }

    /**
     * Method for adding a HmiUpdateWorkerListener instance to the internal list.
     * 
     * @param hmiUpdateWorkerListener
     *            The listener instance.
     */
    public void addHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.add(hmiUpdateWorkerListener);
    }

    /**
     * Method for removing a HmiUpdateWorkerListener instance from the internal
     * list.
     * 
     * @param hmiUpdateWorkerListener
     *            The listener instance.
     */
    public void removeHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.remove(hmiUpdateWorkerListener);
    }

    /**
     * Method for notifying all listeners to update their views.
     */
    protected void notifyUpdateView() {
        // Runs on the UI thread inside asyncExec, so listeners may touch SWT widgets directly.
        for (HmiUpdateWorkerListener hmiUpdateWorkerListener : listeners) {
            hmiUpdateWorkerListener.updateView();
        }
    }

    /**
     * Start this HMI update worker.
     */
    public void start() {
        // Read once per start. A changed property takes effect only after stop and start. The
        // default of 30 ms gives about 33 updates per second.
        final int pbViewUpdateRate = PropertyManager.getIntProperty("HmiUpdateWorker.pbViewUpdateRate",
                DEFAULT_PB_VIEW_UPDATE_RATE);

        // Set before the thread starts so the loop is entered.
        pbViewRunning = true;
        pbViewThread = new HmiThread(new Runnable() {

            @Override
            public void run() {

                LOG.info("Power Balance view update thread has been started...");

                while (pbViewRunning) {

                    // Once the display is disposed, posting stops, but the loop keeps sleeping
                    // until stop clears the flag.
                    if (display != null && !display.isDisposed()) {

                        // Posts without waiting, so the sleep paces posting, not completion of
                        // each update.
                        display.asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    notifyUpdateView();
                                } catch (Exception e) {
                                    LOG.error("Uncaught exception was thrown whilst updating Power Balance view!", e);
                                    // Logged and rethrown to the SWT event loop. Only unchecked
                                    // exceptions can reach here, so the rethrow compiles without a
                                    // throws clause.
                                    throw e;
                                }
                            }
                        });
                    }

                    try {
                        // The update rate property gives the sleep period
                        // in milliseconds.
                        Thread.sleep(pbViewUpdateRate);
                    } catch (InterruptedException e) {
                        // An interrupt does not end the loop. Only clearing pbViewRunning does.
                        LOG.error("Interrupted during sleep in HmiUpdateWorker", e);
                    }
                }

                LOG.info("Power Balance view update thread has ended.");
            }
        }, PB_HMIUPDATEWORKER_THREAD_NAME);

        pbViewThread.start();
    }

    /**
     * Stop this HMI update worker.
     * 
     * Stops the provided running thread.
     */
    public void stop() {
        // Blocks until the update thread has ended.
        stop(true);
    }

    /**
     * Stop this HMI update worker.
     * 
     * Stops the provided running thread.
     * 
     * @param wait
     *            Waits for the thread to die.
     */
    public void stop(boolean wait) {
        if (pbViewThread != null) {
            // The loop notices the flag only after its current sleep, so join can wait up to one
            // update period.
            pbViewRunning = false;

            if (wait) {
                try {
                    pbViewThread.join();
                } catch (InterruptedException e) {
                    // Keep the reference so a later stop can still wait for the thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // Cleared once the thread has ended or no wait was requested.
            pbViewThread = null;
        }
    }
}
