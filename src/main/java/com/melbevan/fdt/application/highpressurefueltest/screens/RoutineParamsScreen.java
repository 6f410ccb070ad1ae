/*
 * Shows the routine parameter display on its own named thread: showScreen starts the thread once,
 * run calls doRoutineParamScreen, and waitForThread joins it. doRoutineParamScreen logs and then
 * opens the display with the caller's GuardedValue of RoutineParamData as its single BidiArgument.
 * It then calls Common's runLatchParallelExecutor with a count of 1. ResourceException,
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
import com.melbevan.fdt.hmi.highpressurefueltest.RoutineParamData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutineParamsScreen extends Common implements Runnable {

    private static final String HP_FUEL_TEST_ROUTINE_PARAM_DISPLAY = "HPFuelTestRoutineParam";
    private static final Logger LOG = LoggerFactory.getLogger(RoutineParamsScreen.class);
    /**
     * Null until showScreen and never reset, so at most one thread starts per instance.
     */
    private Thread thread = null;
    /**
     * Supplied by the constructor and passed to the display as the same instance, so the caller
     * and the display hold one shared object.
     */
    private final GuardedValue<RoutineParamData> routineParamData;
    private static final String HPFT_THREAD_NAME = "HPFT-RoutineParam-Sreen";
    private final HighPressureFuelTestImpl hpftImpl;

    public RoutineParamsScreen(HighPressureFuelTestImpl hpftImpl, GuardedValue<RoutineParamData> routineParamData) {
        this.hpftImpl = hpftImpl;
        this.routineParamData = routineParamData;
    }

    public void showScreen() {
        LOG.info("Starting HPFT routine param Screen...");
        if (thread == null) {
            thread = new Thread(this, HPFT_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Returns at once if showScreen was never called. An interrupt while joining is only logged,
     * so this method can return before the thread ends.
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
            doRoutineParamScreen();
        } catch (ResourceException e) {
            LOG.error("doCountdownScreen failed", e);
        }
    }

    protected void doRoutineParamScreen() throws ResourceException {
        LOG.info("HPFT application doing Routine param Screen.");
        AuthorLogUtil.createAuthorLogInfo(hpftImpl.getApplication(), "HPFT application doing routine param Screen...");
        ScreenReference hpftCountdownScreen = new ScreenReference();

        String hp_fuel_test_routine_param_display_id = new StringLiteral(HP_FUEL_TEST_ROUTINE_PARAM_DISPLAY).getValue();
        String hpft_routine_param_id = new StringLiteral("HPFT_ROUTINE_PARAM").getValue();

        try {
            Screen screen = hpftImpl.getComplexToolApplication().openScreen(hp_fuel_test_routine_param_display_id,
                    new Argument[]{
                        new BidiArgument(hpft_routine_param_id, routineParamData)});
            hpftCountdownScreen.setValue(screen);
            // Runs on the worker thread, and waitForThread returns only after this call and the
            // method around it finish.
            runLatchParallelExecutor(1, hpftCountdownScreen);

        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doCountdownScreen failed", e);
        }
    }
}
