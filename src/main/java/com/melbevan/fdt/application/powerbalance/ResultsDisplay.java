/*
 * Shows the Power Balance results screen on a background thread. showScreen logs and starts the
 * thread once. run opens the results screen with the screen configuration and data buffer passed
 * as guarded bidirectional arguments, keeps the screen, and blocks until it finishes. stop
 * interrupts and joins the thread, then clears it so showScreen can start again;
 * PBCommandReceiver.refresh calls stop and then uses getCurrentScreen to close the live display.
 */
package com.melbevan.fdt.application.powerbalance;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsDisplay extends Common implements Runnable {

    private static final String POWER_BALANCE_RESULTS_DISPLAY = "PowerBalanceResults";

    private static final Logger LOG = LoggerFactory.getLogger(ResultsDisplay.class);

    private static final String PB_DISPLAY_THREAD_NAME = "PB-Results-Display";

    /**
     * Null when no display thread exists; stop resets it, so a later showScreen can start a new
     * one.
     */
    private Thread thread = null;

    /**
     * The last screen opened by doResultsScreen; stop leaves it set, so callers can still close it
     * afterwards.
     */
    private Screen currScreen = null;

    private final PowerBalanceImpl pbImpl;

    private final PBDataBuffer pbDataBuffer;

    private final PBScreenConfiguration pbScreenConfiguration;

    public ResultsDisplay(final PowerBalanceImpl pbImpl, final PBDataBuffer pbDataBuffer,
            final PBScreenConfiguration pbScreenConfiguration) {
        this.pbImpl = pbImpl;
        this.pbDataBuffer = pbDataBuffer;
        this.pbScreenConfiguration = pbScreenConfiguration;
    }

    /**
     * Show the results screen in its own thread.
     */
    public void showScreen() {
        AuthorLogUtil.createAuthorLogInfo(pbImpl.getApplication(),"Starting Power Balance Result Screen.");
        // The author log is written on every call, even when a thread already exists and nothing
        // new starts.
        if (thread == null) {
            thread = new Thread(this, PB_DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Stop the thread.
     */
    public void stop() {
        // Only a live thread is interrupted and joined; a finished thread is just dropped when the
        // field is cleared below.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (final InterruptedException e) {
                LOG.error("Thread Interrupted : {}", e.getMessage());
            }
        }
        // Cleared in every case, so showScreen's null check lets a new display start.
        thread = null;
    }

    /**
     * Wait for the results display thread to exit.
     */
    public void waitForThread() {
        // Unlike stop, this waits without interrupting and leaves the thread field set.
        if (thread != null) {
            try {
                thread.join();
            } catch (final InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    @Override
    public void run() {
        try {
            AuthorLogUtil.createAuthorLogInfo(pbImpl.getApplication(), "Call ResultScreen..");
            doResultsScreen();
        } catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    protected void doResultsScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        AuthorLogUtil.createAuthorLogInfo(pbImpl.getApplication(), "Doing ResultScreen...");
        // The buffer and configuration are wrapped in GuardedValue so they can be passed as
        // BidiArgument values under the names PB_DATA_BUFFER and PB_SCREEN_CONFIGURATION.
        final GuardedValue<PBDataBuffer> pbDataVariable = new GuardedValue<PBDataBuffer>(pbDataBuffer);
        final GuardedValue<PBScreenConfiguration> pbScreenConfigurationVariable =
                new GuardedValue<PBScreenConfiguration>(pbScreenConfiguration);
        final ScreenReference pbResultsScreen = new ScreenReference();
        try {
            final Screen screen = pbImpl.getComplexToolApplication().openScreen(
                    new StringLiteral(POWER_BALANCE_RESULTS_DISPLAY).getValue(),
                    new Argument[] {
                            new BidiArgument(new StringLiteral("PB_SCREEN_CONFIGURATION").getValue(),
                                    pbScreenConfigurationVariable),
                            new BidiArgument(new StringLiteral("PB_DATA_BUFFER").getValue(),
                                    pbDataVariable) });

            // Stored before blocking, so getCurrentScreen returns the screen while it is still
            // running.
            currScreen = screen;
            pbResultsScreen.setValue(screen);
            runLatchParallelExecutor(1, pbResultsScreen, new GuardedValue[0]);
        } catch (InterruptedException |  FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    public Screen getCurrentScreen() {
        return currScreen;
    }
}
