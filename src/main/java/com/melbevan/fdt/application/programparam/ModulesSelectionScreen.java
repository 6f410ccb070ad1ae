/*
 * Opens the "ParamModulesScreen" HMI screen on a background thread and lets the caller block until
 * that thread ends. showScreen starts the thread once, and run calls displayModulesScreen. That
 * method opens the screen through the complex tool application held by the ProgramParamImpl and
 * passes it to the inherited runLatchParallelExecutor. waitForThread joins the same thread, and
 * the thread field is the state shared between the caller and the worker.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModulesSelectionScreen extends Common implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ModulesSelectionScreen.class);
    private ProgramParamImpl programParamImpl;
    private static final String PARAMETER_DISPLAY = "ParamModulesScreen";
    private Thread thread = null;
    private static final String PARAM_MODULES_THREAD_NAME = "PARAM-MODULES-Screen";
    private Screen screen;

    public ModulesSelectionScreen(ProgramParamImpl programParamImpl) {
        this.programParamImpl = programParamImpl;
    }

    public void showScreen() {
        LOG.info("Starting Module selection Screen...");
        AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(),
                "Starting Module selection Screen...");
        // The thread is created only on the first call and the field is never reset, so later
        // calls on the same instance log but start nothing, even after the first thread has
        // finished.
        if (this.thread == null) {
            LOG.debug("Creating Module selection thread...");
            thread = new Thread(this, PARAM_MODULES_THREAD_NAME);
            thread.start();
        }
    }

    public void displayModulesScreen() {
        LOG.info("Initiating the modules screen");
        ScreenReference view_screen = new ScreenReference();
        try {
            Screen screenValue = programParamImpl.getComplexToolApplication()
                    .openScreen(new StringLiteral(PARAMETER_DISPLAY)
                            .getValue(), new Argument[0]);
            view_screen.setValue(screenValue);
            // Passes a count of 1, the one screen reference and no guarded values; this is the
            // last step of the worker, so the thread ends when this call returns.
            runLatchParallelExecutor(1, view_screen, new GuardedValue[0]);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("Showing Module Screen display failed", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            displayModulesScreen();
        } catch (ResourceException e) {
            LOG.error("{} run() interrupted {}", PARAM_MODULES_THREAD_NAME, e);
        }
    }

    public void waitForThread() {
        // Returns at once if showScreen was never called; an interrupt during the join ends the
        // wait early and restores the interrupt status for the caller.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("{} waitForThread was interrupted ", PARAM_MODULES_THREAD_NAME);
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
