/*
 * Opens the Mode9Results screen on a separate thread and binds the combined Mode 9 test data to
 * it. showScreen starts that thread at most once per instance, and run calls doResultScreen on it.
 * doResultScreen opens the screen, stores it in a ScreenReference and passes that reference to
 * runLatchParallelExecutor. waitForThread then joins the thread. Errors on the display thread are
 * logged, not rethrown, so callers see no failure.
 */
package com.melbevan.fdt.application.mode9.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.mode9.Mode9Impl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.mode9.CombinedMode9TestData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the Mode 9 results screen on its own thread, started by showScreen and joined by
 * waitForThread.
 */
public class ResultScreen extends Common implements Runnable {
    /**
     * Supplies the application used for author logging and the complex tool application that opens
     * the screen.
     */
    private final Mode9Impl mode9Impl;
    private static final String MODE_9_RESULT_DISPLAY = "Mode9Results";
    /**
     * Set only by showScreen and never reset. Null means no display thread has been started.
     */
    private Thread thread = null;
    /**
     * Wrapped as-is in a GuardedValue, so the screen is bound to this same object.
     */
    private final CombinedMode9TestData mode9TestData;

    private static final transient Logger LOG = LoggerFactory.getLogger(ResultScreen.class);
    private static final String M9_DISPLAY_THREAD_NAME = "M9esults-Display";

    public ResultScreen(Mode9Impl mode9Impl, CombinedMode9TestData mode9TestData) {
        this.mode9Impl = mode9Impl;
        this.mode9TestData = mode9TestData;
    }

    @Override
    public void run() {
        try {
            doResultScreen();
            // This line runs only after doResultScreen returns normally, and is skipped when it
            // throws.
            LOG.info("Call doResultScreen");
        } catch (ResourceException | FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doResultScreen failed", e);
        }
    }

    @SuppressWarnings("PMD")
    protected void doResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing ResultScreen..");
        AuthorLogUtil.createAuthorLogInfo(mode9Impl.getApplication(), "Resultscreen initiated for: Mode9");
        // The test data is passed to the screen as the bidirectional argument "OBD_TEST_RESULTS".
        GuardedValue<CombinedMode9TestData> obdTestVariable = new GuardedValue<CombinedMode9TestData>(mode9TestData);

        ScreenReference mode9ResultScreen = new ScreenReference();
        try {
            // The screen gets one argument, the test data under the name "OBD_TEST_RESULTS".
            Screen screen = mode9Impl.getComplexToolApplication().openScreen(new StringLiteral(MODE_9_RESULT_DISPLAY).getValue(),
                    new Argument[] { new BidiArgument(new StringLiteral("OBD_TEST_RESULTS").getValue(), obdTestVariable) });
            LOG.info("Mode 9 get result screen..");
            mode9ResultScreen.setValue(screen);
            // Reached only when openScreen succeeded. A ResourceException is not caught by the
            // handler below, so it propagates to run, which logs it.
            runLatchParallelExecutor(1, mode9ResultScreen);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    public void showScreen() {
        LOG.info("Start Mode 9 OBD result screen..");
        AuthorLogUtil.createAuthorLogInfo(mode9Impl.getApplication(), "Mode 9 OBD Result Screen started for modules 7E0-7E8");

        // Only one display thread is ever started per instance, and later calls do nothing even
        // after it ends.
        if (thread == null) {
            LOG.info("Creating thread for Mode 9 OBD results");
            thread = new Thread(this, M9_DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    public void waitForThread() {
        // Returns at once if showScreen was never called.
        if (thread != null) {
            try {
                // Blocks until run has returned on the display thread.
                thread.join();
            } catch (InterruptedException e) {
                // On interrupt this returns without the display thread having finished.
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    /**
     * Returns null until showScreen has been called.
     */
    public Thread getThread() {
        return thread;
    }
}
