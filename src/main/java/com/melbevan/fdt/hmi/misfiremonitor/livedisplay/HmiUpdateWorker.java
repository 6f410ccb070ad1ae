package com.melbevan.fdt.hmi.misfiremonitor.livedisplay;

import com.melbevan.fdt.hmi.core.HmiThread;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts a view refresh to the SWT UI thread about every 30 ms until stopped.
 */
public class HmiUpdateWorker {

    private static final transient Logger LOG = LoggerFactory.getLogger(HmiUpdateWorker.class);

    /** Default MM view update interval (milliseconds between updates). */
    private static final int DEFAULT_MM_VIEW_UPDATE_RATE = 30;

    /** MM view update thread. */
    private Thread mmViewThread;

    /** True while the MM view update thread is running. */
    private volatile boolean mmViewRunning;

    /** Display. */
    protected Display display;

    /** Registered listeners. */
    protected Vector<HmiUpdateWorkerListener> listeners = new Vector<HmiUpdateWorkerListener>();

    private static final String MM_HMIUPDATEWORKER_THREAD_NAME = "MM_HMI_UPDATEWORKER";

    /**
     * Constructor.
     *
     * @param display
     *            the display to use
     */
    public HmiUpdateWorker(Display display) {
        this.display = display;
    }

    /**
     * Adds a <code>HmiUpdateWorkerListener</code> to be notified of all events raised by the worker.
     *
     * @param hmiUpdateWorkerListener
     *            the object that implements the HmiUpdateWorkerListener
     */
    public void addHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.add(hmiUpdateWorkerListener);
    }

    /**
     * Removes a HmiUpdateWorkerListener from the list of objects requiring notification of worker events.
     *
     * @param hmiUpdateWorkerListener
     *            the object that implements the HmiUpdateWorkerListener
     */
    public void removeHmiUpdateWorkerListener(HmiUpdateWorkerListener hmiUpdateWorkerListener) {
        listeners.remove(hmiUpdateWorkerListener);
    }

    /**
     * Notify listeners to update the checks state.
     */
    protected void notifyUpdateView() {
        // Vector iterators are fail-fast, so adding or removing listeners from inside updateView
        // throws ConcurrentModificationException.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            HmiUpdateWorkerListener listener = (HmiUpdateWorkerListener) iterator.next();
            listener.updateView();
        }
    }

    /**
     * Start the MM view update thread.
     */
    public void start() {

        int mmViewUpdateRate = DEFAULT_MM_VIEW_UPDATE_RATE;

        // Start the update thread
        mmViewRunning = true;
        mmViewThread = new HmiThread(new Runnable() {

            public void run() {

                LOG.info("Misfire Monitor view update thread has been started...");

                while (mmViewRunning) {
                    // Update the checks on the MM view.
                    if ((display != null) && !display.isDisposed()) {
                        // asyncExec returns at once without waiting for the previous refresh. The
                        // worker therefore never blocks on the UI thread, and stop can join it
                        // from there.
                        display.asyncExec(new Runnable() {

                            public void run() {
                                try {
                                    notifyUpdateView();
                                } catch (Exception e) {
                                    LOG.error("Uncaught exception was thrown whilst updating Misfire Monitor view!", e);
                                    // Only unchecked exceptions can reach here because
                                    // notifyUpdateView declares none. Rethrowing passes them to
                                    // the SWT event loop.
                                    throw e;
                                }
                            }
                        });
                    }

                    // Sleep until next update
                    try {
                        // An interrupt does not end the loop; only clearing mmViewRunning does.
                        Thread.sleep(mmViewUpdateRate);
                    } catch (InterruptedException ie) {
                        /*
                         * If the sleep is interrupted, just continue checking the thread status.
                         */
                        LOG.error("Interrupted during sleep in HmiUpdateWorker", ie);
                    }
                }

                LOG.info("Misfire Monitor view update thread has ended.");
            }

        }, MM_HMIUPDATEWORKER_THREAD_NAME);

        // Calling start again before stop replaces this reference, though the shared flag still
        // ends both loops.
        mmViewThread.start();
    }

    /**
     * Stops the Misfire Monitor View Thread. Waits for the view thread to end before returning.
     */
    public void stop() {
        stop(true);
    }

    /**
     * Stops the Misfire Monitor View Thread.
     *
     * @param waitForThreadToEnd
     *            If set to true, will wait for the thread to complete execution. Set to false if you do not want to wait.
     */
    public void stop(boolean waitForThreadToEnd) {

        // Stop the misfire monitor view thread
        if (mmViewThread != null) {
            mmViewRunning = false;

            if (waitForThreadToEnd) {
                try {
                    mmViewThread.join();
                } catch (InterruptedException e) {
                    // Keep the reference so a later stop can still wait for the thread.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // Cleared once the thread has ended or no wait was requested.
            mmViewThread = null;
        }
    }
}
