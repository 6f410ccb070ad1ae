/*
 * Shows the "ParamDisplayScreen" HMI screen on its own background thread, and unlike the other
 * screens writes no author log entry when it starts. showScreen starts one thread whose run calls
 * displayParameterScreen. That method reads a static updated flag from GetModuleParametersImpl,
 * opens the screen through the complex tool application of the shared ProgramParamImpl and hands
 * it to the inherited runLatchParallelExecutor. waitForThread lets the caller block until the
 * thread has ended.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.program.param.GetModuleParametersImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterDisplayScreen extends Common implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ParameterDisplayScreen.class);
    private ProgramParamImpl programParamImpl;
    private static final String PARAMETER_DISPLAY = "ParamDisplayScreen";
    private Thread thread = null;
    private static final String PARAM_DISPLAY_THREAD_NAME = "PARAM-DISPLAY-Screen";
    private Screen screen;

    public ParameterDisplayScreen(ProgramParamImpl programParamImpl) {
        this.programParamImpl = programParamImpl;
    }

    public void showScreen() {
        LOG.info("Starting Parameter display Screen...");
        // Because of the null check a second call is ignored, and since the field is never
        // cleared, one instance shows the screen at most once.
        if (this.thread == null) {
            LOG.debug("Creating Parameter display thread...");
            thread = new Thread(this, PARAM_DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    public void displayParameterScreen() {
        LOG.info("Initiating Parameter display screen");
        // The flag only decides whether an author log entry is written; the screen is opened the
        // same way in both cases.
        boolean flag = GetModuleParametersImpl.getUpdatedFlag();
        if (flag) {
            AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(),
                    "ProgramParamApp : Displaying Parameter screen after update");
        }
        ScreenReference view_screen = new ScreenReference();
        try {
            Screen screenValue = programParamImpl.getComplexToolApplication()
                    .openScreen(new StringLiteral(PARAMETER_DISPLAY)
                            .getValue(), new Argument[0]);
            view_screen.setValue(screenValue);
            // Count 1, the single screen reference and no guarded values; returning from here ends
            // run and so ends the thread.
            runLatchParallelExecutor(1, view_screen, new GuardedValue[0]);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("Showing Parameter Display Screen display failed", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        LOG.debug("Startig PArameter display screen");
        try {
            displayParameterScreen();
        } catch (ResourceException e) {
            LOG.error("{} run() interrupted {}", PARAM_DISPLAY_THREAD_NAME, e);
        }
    }

    public void waitForThread() {
        // A null thread means showScreen was never called, so there is nothing to join; on
        // interrupt the flag is restored and the method returns before the thread has ended.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("{} waitForThread was interrupted ", PARAM_DISPLAY_THREAD_NAME);
                Thread.currentThread().interrupt();
            }
        }
    }

    public Thread getThread() {
        return this.thread;
    }

    public void closeScreen() {
        if (this.screen != null) {
            this.screen = null;
        }
    }
}
