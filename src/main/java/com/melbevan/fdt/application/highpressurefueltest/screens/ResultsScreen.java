/*
 * Shows the results display for an HPFTestData on its own named thread, using the same start-once
 * and join pattern as the other screens. doResultsScreen opens the display with the test data
 * wrapped in a GuardedValue as its single BidiArgument. It then reports the delay since showScreen
 * through calculateDelay, marks the application's baton listener lock-free when one exists, and
 * calls Common's runLatchParallelExecutor with a count of 1. ResourceException,
 * InterruptedException and FordEtisRuntimeException are logged, not rethrown.
 */
package com.melbevan.fdt.application.highpressurefueltest.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.highpressurefueltest.HighPressureFuelTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.highpressurefueltest.HPFTestData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsScreen extends Common implements Runnable {

    private static final String HIGH_PRESSURE_FUEL_TEST_RESULTS_DISPLAY = "HPFuelTestResults";

    private static final Logger LOG = LoggerFactory.getLogger(ResultsScreen.class);

    private Thread thread = null;
    /**
     * Written on every showScreen call, even when the thread already exists. The write made before
     * Thread.start is visible to the worker thread, which reads it in doResultsScreen.
     */
    private long startTime = 0L;

    private final HighPressureFuelTestImpl hpftImpl;

    private final HPFTestData hpftTestData;

    private static final String  HPFT_THREAD_NAME = "HPFT-Results-Sreen";

    public ResultsScreen(HighPressureFuelTestImpl hpftImpl, HPFTestData hpftTestData) {
        this.hpftImpl = hpftImpl;
        this.hpftTestData = hpftTestData;
    }

    public void showScreen() {
        startTime = System.currentTimeMillis();
        if (thread == null) {
            thread = new Thread(this, HPFT_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    @Override
    public void run() {
        try {

            doResultsScreen();
        } catch (ResourceException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    protected void doResultsScreen() throws ResourceException {

        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "HPFT application doing results screen...");

        GuardedValue<HPFTestData> hpftTestVariable = new GuardedValue<>(hpftTestData);

        ScreenReference hpftResultsScreen = new ScreenReference();

        String hp_fuel_test_results_display_id = new StringLiteral(HIGH_PRESSURE_FUEL_TEST_RESULTS_DISPLAY).getValue();
        String hpft_time_param_id = new StringLiteral("HPFT_TEST_RESULTS").getValue();

        try {
            Screen screen = hpftImpl.getComplexToolApplication().openScreen(hp_fuel_test_results_display_id,
                    new Argument[]{
                        new BidiArgument(hpft_time_param_id, hpftTestVariable)});
            hpftResultsScreen.setValue(screen);

            // Measured after openScreen returns, so the delay covers thread start-up and the
            // opening of the display.
            hpftImpl.calculateDelay(startTime, "Results");

            // The listener is looked up by the application's process uid and may be null. In that
            // case the lock-free status is left unchanged.
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(hpftImpl.getApplication().getProcUid());
            if (applicationBatonListener != null) {
                applicationBatonListener.setLockFreeStatus(true);
            }
            // The lock-free status is set before this call, so it is in effect while the display
            // runs.
            runLatchParallelExecutor(1, hpftResultsScreen);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }
}
