/*
 * Runs the All-Clutch test selection screen on its own HmiThread. showScreen starts one thread,
 * and its run method opens the named screen through the complex tool application and hands it to
 * runLatchParallelExecutor. closeScreen may be called from another thread. It shares screenOpen
 * and selectionScreen with the screen thread under the object's lock, so a close that arrives
 * before the screen exists is still applied. closeScreen also clears the thread field, so a later
 * showScreen starts a fresh thread.
 */
package com.melbevan.fdt.application.allclutch.anomaly.detection.test.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.allclutch.anomaly.detection.test.AllClutchAnomalyDetectionTestImpl;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllClutchTestSelectionScreen extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(AllClutchTestSelectionScreen.class);

    /**
     * Null until showScreen starts a thread, and null again after closeScreen. While it is null,
     * waitForThread does nothing and closeScreen skips the interrupt and join.
     */
    private HmiThread thread = null;
    private static final String ALL_CLUTCH_SELECTION_THREAD_NAME = "All-Clutch-Selection-Screen";

    private AllClutchAnomalyDetectionTestImpl allClutchTestImpl;

    // Screen state tracking
    private boolean screenOpen = false;
    /**
     * Stored by the screen thread once openScreen returns. closeScreen reads and closes it under
     * the same lock.
     */
    private Screen selectionScreen = null;

    public AllClutchTestSelectionScreen(AllClutchAnomalyDetectionTestImpl allClutchTestImpl) {
        this.allClutchTestImpl = allClutchTestImpl;
    }

    public void showScreen() {
        LOG.info("Starting All-Clutch Selection Screen...");
        // While a thread exists, a second call only logs, so at most one screen thread is started
        // between closes.
        if (thread == null) {
            LOG.info("Creating All-Clutch Selection thread...");
            thread = new HmiThread(this, ALL_CLUTCH_SELECTION_THREAD_NAME);
            // Set before start so that the new thread reads true when it checks the flag after
            // opening the screen.
            screenOpen = true;
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }


    public void closeScreen() {
        LOG.info("Closing C-Clutch Selection Screen...");
        
        // Close screen first, then interrupt thread
        synchronized (this) {
            screenOpen = false;
            if (selectionScreen != null) {
                // Skipped if the screen thread has not opened the screen yet; that thread then
                // closes it once opened. The interrupt below still applies.
                LOG.info("Selection screen open status before close: {}", selectionScreen.isOpen());
                selectionScreen.setOpen(false);
                LOG.info("Selection screen open status after close: {}", selectionScreen.isOpen());
            }
        }
        
        // Now interrupt the thread
        if (thread != null) {
            thread.interrupt();
            
            // Wait for thread to terminate
            try {
                // The wait is bounded. If the thread is still running after one second, the
                // reference is dropped anyway and the method returns.
                thread.join(1000); // Wait max 1 second
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared, so the caller can still see
                // it.
                Thread.currentThread().interrupt();
                LOG.error("Interrupted while closing Selection Screen", e);
            }
            
            thread = null;
        }
        
        selectionScreen = null;
    }

    /**
     * Check if selection screen is open
     */
    public boolean isOpen() {
        // False before the screen thread has stored the screen, and false after closeScreen has
        // cleared it.
        return selectionScreen != null && selectionScreen.isOpen();
    }

    public void waitForThread() {
        if (thread != null) {
            try {
                // Blocks until run returns, with no time limit.
                thread.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                LOG.error("waitForThread was interrupted", ie);
            }
        }
    }

    @Override
    public void run() {
        try {
            LOG.info("Call display Selection Screen");
            AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(), "Call display Selection Screen..");
            displaySelectionScreen();

        } catch (FordEtisRuntimeException | InterruptedException e) {
            // Only logs. Nothing on this path clears the thread field, so showScreen will not
            // start another thread until closeScreen is called.
            LOG.error("doSelectionScreen failed", e);
        }
    }

    /**
     * Function Name: displaySelectionScreen DESCRIPTION: Displays the selection screen
     */
    protected void displaySelectionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        LOG.info("Doing Selection Screen..");
        AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(), "Doing Selection Screen..");
        ScreenReference inputScreen = new ScreenReference();
        try {
            Screen opened = allClutchTestImpl.getComplexToolApplication().openScreen(
                        new StringLiteral(ALL_CLUTCH_TEST_SELECTION_SCREEN).getValue(), new Argument[] {});
            synchronized (this) {
                selectionScreen = opened;
                // closeScreen ran before the screen was stored and found nothing to close. The
                // screen is closed here instead, but it is still passed on below.
                if (!screenOpen) {
                    opened.setOpen(false);
                }
            }
            inputScreen.setValue(opened);
            // Passes the one opened screen with a count of 1 and no guarded values.
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[] {});

        } catch (FordEtisRuntimeException e) {
            LOG.error("displaySelectionScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(),
                        "All-Clutch Test Selection screen failed " + e.getCause());
        }
    }


    public static final String ALL_CLUTCH_TEST_SELECTION_SCREEN = "AllClutchTestSelectionScreen";

}
