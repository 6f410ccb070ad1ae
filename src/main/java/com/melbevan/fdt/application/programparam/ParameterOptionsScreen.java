/*
 * Shows the "ParamOptionScreen" HMI screen, logged as the view/modify option screen, on a
 * background thread named "PgmParam-option-Screen". showScreen logs, writes an author log entry
 * and starts the thread once, and run calls showOptions. That method opens the screen through the
 * complex tool application of the ProgramParamImpl and hands it to the inherited
 * runLatchParallelExecutor. waitForThread blocks the caller until the thread has ended.
 */
package com.melbevan.fdt.application.programparam;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterOptionsScreen extends Common implements Runnable {

    private static final String PROGRAMPARAM_OPTION = "ParamOptionScreen";
    /**
     * Prefix for the error text; the option screen name is appended to it when the screen cannot
     * be opened.
     */
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

    private static final Logger LOG = LoggerFactory.getLogger(ParameterOptionsScreen.class);

    private Thread thread = null;
    private ProgramParamImpl programParamImpl;

    /**
     * Constructor.
     */
    public ParameterOptionsScreen(ProgramParamImpl programParamImpl) {
        this.programParamImpl = programParamImpl;
    }

    /**
     * Starts up a thread to load the Program Param Option screen.
     */
    public void showScreen() {

        LOG.info("Starting View/modify option Screen...");
        AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(), "ProgramParamApp : Starting View/modify option Screen...");
        // Only the first call starts a thread; because the field is never set back to null, the
        // same instance cannot show the screen twice.
        if (this.thread == null) {
            LOG.debug("Creating System Select thread...");
            this.thread = new Thread(this);
            this.thread.setName("PgmParam-option-Screen");
            this.thread.start();
        }
    }

    /**
     * Returns the option screen thread.
     */
    public Thread getThread() {
        return this.thread;
    }

    /**
     * Wait for the option screen to finish.
     */
    public void waitForThread() {
        if (this.thread != null) {
            try {
                // An interrupt ends the wait, and the interrupt status is restored for the caller.
                this.thread.join();
            } catch (InterruptedException e) {
                // thread interrupted
                LOG.error("waitForThread was interrupted", e);
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        // Failures are logged and swallowed, so the thread ends without an exception either way
        // and waitForThread returns.
        try {
            this.showOptions();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doSystemSelection failed", e);
        }
    }

    protected void showOptions() throws FordEtisRuntimeException, InterruptedException {
        LOG.debug("PROGRAM PARAM application doing selection.");
        ScreenReference screenSystemSelect = new ScreenReference();
        Screen screen;
        try {
            screen = programParamImpl.getComplexToolApplication().openScreen(new StringLiteral(PROGRAMPARAM_OPTION).getValue(), new Argument[0]);
            screenSystemSelect.setValue(screen);
        } catch (ScreenNotAvailableException snae) {
            throw new FordEtisRuntimeException(
                    NO_HMI_SCREEN_MESSAGE
                            + new StringLiteral(PROGRAMPARAM_OPTION).getValue(),
                    snae);
        }
        // Runs only after the screen was opened; count 1, one screen reference and no guarded
        // values.
        runLatchParallelExecutor(1, screenSystemSelect, new GuardedValue[0]);
        LOG.debug("Tools Frame work: Read Listeners");
    }

}
