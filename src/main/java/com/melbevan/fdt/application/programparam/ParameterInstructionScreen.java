/*
 * Shows the "ParamInstructionScreen" HMI screen on a background thread named
 * "PgmParam-instruction-Screen". showInstructionScreen writes an author log entry and starts the
 * thread once, and run calls showInstructions. That method opens the screen through the complex
 * tool application of the ProgramParamImpl and passes it to the inherited
 * runLatchParallelExecutor. Callers use waitForThread to block until that run has finished.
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

public class ParameterInstructionScreen extends Common implements Runnable {

    private static final String PROGRAMPARAM_INSTRUCTION = "ParamInstructionScreen";
    /**
     * Prefix for the error text; the requested screen name is appended to it when the screen
     * cannot be opened.
     */
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";

    private static final Logger LOG = LoggerFactory.getLogger(ParameterInstructionScreen.class);

    private Thread thread = null;
    private ProgramParamImpl programParamImpl;

    /**
     * Constructor.
     */
    public ParameterInstructionScreen(ProgramParamImpl programParamImpl) {
        this.programParamImpl = programParamImpl;
    }

    /**
     * Starts up a thread to load the Program Param instruction screen.
     */
    public void showInstructionScreen() {

        LOG.info("Starting Instructions Screen...");
        AuthorLogUtil.createAuthorLogInfo(programParamImpl.getApplication(), "ProgramParamApp : Starting Instructions Screen...");
        // Only the first call creates and starts a thread; the field is never reset, so later
        // calls only log.
        if (this.thread == null) {
            LOG.debug("Creating Instruction screen thread...");
            this.thread = new Thread(this);
            this.thread.setName("PgmParam-instruction-Screen");
            this.thread.start();
        }
    }

    /**
     * Returns the instruction screen thread.
     */
    public Thread getThread() {
        return this.thread;
    }

    /**
     * Wait for the Instruction screen to finish.
     */
    public void waitForThread() {
        if (this.thread != null) {
            try {
                // On interrupt the wait ends and the method returns normally, and the interrupt
                // status is set again.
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
        // Errors from showInstructions are only logged here, so they end the thread quietly and
        // never reach the caller of waitForThread.
        try {
            this.showInstructions();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("loadInstructionScreen failed", e);
        }
    }

    protected void showInstructions() throws FordEtisRuntimeException, InterruptedException {
        LOG.debug("PROGRAM PARAM application showing instructions.");
        ScreenReference screenSystemSelect = new ScreenReference();
        Screen screen;
        try {
            screen = programParamImpl.getComplexToolApplication().openScreen(new StringLiteral(PROGRAMPARAM_INSTRUCTION).getValue(), new Argument[0]);
            screenSystemSelect.setValue(screen);
        } catch (ScreenNotAvailableException snae) {
            throw new FordEtisRuntimeException(
                    NO_HMI_SCREEN_MESSAGE
                            + new StringLiteral(PROGRAMPARAM_INSTRUCTION).getValue(),
                    snae);
        }
        // Reached only when the screen opened; passes count 1, one screen reference and no guarded
        // values.
        runLatchParallelExecutor(1, screenSystemSelect, new GuardedValue[0]);
        LOG.debug("Tools Frame work: Read Listeners");
    }

}
