/*
 * Runs the countdown display on its own named thread: showScreen starts the thread once, run calls
 * doCountdownScreen, and waitForThread joins it. doCountdownScreen writes an author log entry and
 * wraps the seconds value in a GuardedValue. It then opens the display with that value as its
 * single BidiArgument and calls Common's runLatchParallelExecutor with a count of 1.
 * ResourceException, InterruptedException and FordEtisRuntimeException are logged, not rethrown.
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
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CountdownScreen extends Common implements Runnable {

    private static final String HP_FUEL_TEST_COUNTDOWN_DISPLAY = "HPFuelTestCountdown";

    private static final Logger LOG = LoggerFactory.getLogger(CountdownScreen.class);

    /**
     * Stays null until showScreen and is never reset, so an instance starts at most one thread and
     * later showScreen calls do nothing.
     */
    private Thread thread = null;

    private final int seconds;

    private static final String HPFT_THREAD_NAME = "HPFT-Countdown-Sreen";

    private final HighPressureFuelTestImpl hpftImpl;

    public CountdownScreen(HighPressureFuelTestImpl hpftImpl, int seconds) {
        this.hpftImpl = hpftImpl;
        this.seconds = seconds;
    }

    public void showScreen() {
        if (thread == null) {
            thread = new Thread(this, HPFT_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Returns at once if showScreen was never called. An interrupt while joining is logged and
     * swallowed, so the caller can return before the thread has finished.
     */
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

            doCountdownScreen();
        } catch (ResourceException e) {
            LOG.error("doCountdownScreen failed", e);
        }
    }

    protected void doCountdownScreen() throws ResourceException {

        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "HPFT application doing Countdown Screen...");

        GuardedValue<Integer> hpftTimeVariable = new GuardedValue<>(seconds);

        ScreenReference hpftCountdownScreen = new ScreenReference();

        String hp_fuel_test_countdown_display_id = new StringLiteral(HP_FUEL_TEST_COUNTDOWN_DISPLAY).getValue();
        String hpft_time_param_id = new StringLiteral("HPFT_COUNTDOWN_TIME").getValue();

        try {
            Screen screen = hpftImpl.getComplexToolApplication().openScreen(hp_fuel_test_countdown_display_id,
                    new Argument[]{
                        new BidiArgument(hpft_time_param_id, hpftTimeVariable)});
            hpftCountdownScreen.setValue(screen);

            // The worker thread stays in this call until it returns, and waitForThread waits for
            // that point.
            runLatchParallelExecutor(1, hpftCountdownScreen);

        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doCountdownScreen failed", e);
        }

    }
}
