/*
 * Shows the Misfire Monitor live results screen on a background thread. showScreen starts the
 * thread once. run opens the live display screen, passing the screen configuration and data buffer
 * as bidirectional arguments. It keeps the opened screen so getCurrentScreen can return it, then
 * blocks in runLatchParallelExecutor while the screen runs. stop interrupts and joins the thread
 * and then clears it, so a later showScreen can start again; waitForThread only joins.
 */
package com.melbevan.fdt.application.misfiremonitor;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The Class ResultsDisplay.
 *
 */
public class ResultsDisplay extends Common implements Runnable {

    /** The Constant MISFIRE_MONITOR_LIVE_DISPLAY. */
    private static final String MISFIRE_MONITOR_LIVE_DISPLAY = "MisfireMonitorLiveDisplay";

    /** The Constant logger. */
    private static final Logger LOG = LoggerFactory.getLogger(ResultsDisplay.class);

    /** The thread. */
    private Thread thread = null;

    /** The current screen. */
    private Screen currScreen = null;

    /** The Constant MM_DISPLAY_THREAD_NAME. */
    private final static String MM_DISPLAY_THREAD_NAME = "MM-Results-Display";

    /** The Misfire Monitor Impl. */
    private final MisfireMonitorImpl mmImpl;

    /** The MM data buffer. */
    private final MMDataBuffer mmDataBuffer;

    /**
     * The MM screen configuration
     */
    private final MMScreenConfiguration mmScreenConfiguration;


    /**
     * Instantiates a new results display.
     *
     * @param mmImpl
     *            the Misfire Monitor implementation
     * @param mmDataBuffer
     *            the Misfire Monitor data buffer
     * @param mmScreenConfiguration
     *            the Misfire Monitor screen configuration
     */
    public ResultsDisplay(MisfireMonitorImpl mmImpl, MMDataBuffer mmDataBuffer, MMScreenConfiguration mmScreenConfiguration) {
        // The buffer and configuration are kept as given and are wrapped in new GuardedValue
        // objects each time the screen is opened.
        this.mmImpl = mmImpl;
        this.mmDataBuffer = mmDataBuffer;
        this.mmScreenConfiguration = mmScreenConfiguration;
    }

    /**
     * Show screen.
     */
    public void showScreen() {
        // The author log entry is written on every call, even when a thread already exists and no
        // new one starts.
        AuthorLogUtil.createAuthorLogInfo(mmImpl.getApplication(), "Starting Misfire Monitor Result Screen.");
        if (thread == null) {
            thread = new Thread(this, MM_DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Gets the thread.
     *
     * @return the thread
     */
    public Thread getThread() {
    	return thread;
    }

    /**
     * Stop.
     */
    public void stop() {
        // The thread is interrupted and then joined, so stop returns only after run has ended. If
        // the caller is itself interrupted during the join, the wait ends early and is only
        // logged.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("Thread Interrupted : {}", e.getMessage());
            }
        }
        // The field is cleared even when the thread had already ended, which lets showScreen start
        // a fresh thread.
        thread = null;
    }

    /**
     * Wait for thread.
     */
    public void waitForThread() {
        // Unlike stop, this neither interrupts nor clears the thread; it waits for the screen to
        // finish on its own. An interrupt of the caller ends the wait with only a log entry.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            AuthorLogUtil.createAuthorLogInfo(mmImpl.getApplication(), "Call ResultScreen..");
            doResultsScreen();
             } catch (FordEtisRuntimeException | InterruptedException | ResourceException  e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    /**
     * Do Misfire Monitor results screen.
     *
     * @throws ResourceException
     *             the resource exception
     * @throws FordEtisRuntimeException
     *             the ford etis runtime exception
     * @throws InterruptedException
     *             the interrupted exception
     */
    protected void doResultsScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        AuthorLogUtil.createAuthorLogInfo(mmImpl.getApplication(), "Doing ResultScreen...");
        // The data buffer and screen configuration are wrapped in GuardedValue objects and passed
        // under the names MM_DATA_BUFFER and MM_SCREEN_CONFIGURATION, so the screen works with
        // them through these bidirectional arguments.
        final GuardedValue<MMDataBuffer> mmDataVariable = new GuardedValue<>(mmDataBuffer);
        final GuardedValue<MMScreenConfiguration> mmScreenConfigurationVariable
                  = new GuardedValue<>(mmScreenConfiguration);
        ScreenReference mmResultsScreen = new ScreenReference();
        try {
            final Screen screen = mmImpl.getComplexToolApplication().openScreen(
                    new StringLiteral(MISFIRE_MONITOR_LIVE_DISPLAY).getValue(),
                    new BidiArgument(new StringLiteral("MM_SCREEN_CONFIGURATION").getValue(), mmScreenConfigurationVariable),
                    new BidiArgument(new StringLiteral("MM_DATA_BUFFER").getValue(), mmDataVariable));
            // The screen is stored before it runs, so getCurrentScreen returns it while the
            // display is live; refresh in the command receiver passes it to closeLiveDisplay.
            currScreen = screen;
            mmResultsScreen.setValue(screen);
            // Blocks this thread until the screen run ends. An interruption or runtime failure
            // here is caught and logged in this method and never reaches run.
            runLatchParallelExecutor(1, mmResultsScreen);
        } catch ( InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    /**
     * Gets the current screen.
     *
     * @return the current screen
     */
    public Screen getCurrentScreen() {
    	// Null until the first screen has been opened, and stop does not clear it.
    	return currScreen;
    }
}
