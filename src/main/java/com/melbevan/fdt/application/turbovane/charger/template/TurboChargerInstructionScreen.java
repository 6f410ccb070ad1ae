package com.melbevan.fdt.application.turbovane.charger.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.turbovane.charger.TurboChargerVariableVaneTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TurboChargerInstructionScreen Class shows the instruction to the user.
 *
 */
public class TurboChargerInstructionScreen extends Common implements Runnable {

    /** Refers the Screen name. **/
    private static final String TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION = "TurboChargerVariableTestInstructions";

    /** TurboChargerInstructionScreen LOG object. **/
    private static final Logger LOG = LoggerFactory.getLogger(TurboChargerInstructionScreen.class);
    /** variable creation for thread . **/
    private Thread thread = null;
    /** This is the TurboChargerVariableVaneTestImpl class implementation. */
    private TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl;
    /**
     * Thread name specifying static variable.
     */
    private static final String TURBO_CHARGER_VARIABLE_TEST_THREAD_NAME = "Turbo-Charger-Variable-Test-Screen";

    /**
     * Constructs a TurboChargerInstructionScreen, that takes in
     * TurboChargerVariableVaneTestImpl.
     *
     * @param turboChargerVariableVaneTestImpl
     *            Holds the
     *            TurboChargerVariableVaneTestImpl
     */
    public TurboChargerInstructionScreen(TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl) {
        // Stored without a check; run() throws NullPointerException if this is null.
        this.turboChargerVariableVaneTestImpl = turboChargerVariableVaneTestImpl;
    }

    /**
     * This Method called to show the screen.
     */
    public void showScreen() {
        LOG.info("Starting Turbo Charger Variable Vane Measurement Test Instruction Screen...");
        // Starts the thread only once; later calls just log, and a finished thread is never
        // restarted.
        if (thread == null) {
            thread = new Thread(this, TURBO_CHARGER_VARIABLE_TEST_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * This method returns the thread.
     *
     * @return returns the thread
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * This Method will close the screen.
     */
    public void closeScreen() {
        // Throws NullPointerException if showScreen() was never called.
        thread.interrupt();
    }

    /**
     * Waits for the screen thread to finish.
     */
    public void waitForThread() {
        // Returns at once when the screen was never shown.
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Returns without the thread having finished; the interrupt status is not restored.
            LOG.error("waitForThread was interrupted", e);
        }
    }

    /**
     * This Method is called by the Thread. start() method, and is used for doInstructionScreen.
     */
    @Override
    public void run() {
        // Only FordEtisRuntimeException and InterruptedException are caught; both are logged and
        // end the thread quietly.
        try {
            LOG.info("Call Turbo Charger Variable Vane Measurement Test InstructionScreen");

            AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneTestImpl.getApplication(),
                    "Call Turbo Charger Variable Vane Measurement Test InstructionScreen..");
            doInstructionScreen();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doInstructionScreen failed", e);
        }
    }

    /**
     * do Turbo Charger Variable Vane Measurement Test Instruction Screen.
     * 
     * @throws ResourceException
     *             if the method throws ResourceException
     * @throws FordEtisRuntimeException
     *             if the method throws FordEtisRuntimeException
     * @throws InterruptedException
     *             if the method throws InterruptedException
     */
    protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing Turbo Charger Variable Vane Measurement Test Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneTestImpl.getApplication(),
                "Doing Turbo Charger Variable Vane Measurement Test Instruction Screen..");
        ScreenReference inputScreen = new ScreenReference();
        try {
            // Opened with no arguments; the name must match the
            // TurboChargerVariableTestInstructions screen.
            Screen screen =
                    turboChargerVariableVaneTestImpl.getComplexToolApplication()
                            .openScreen(new StringLiteral(TURBO_CHARGER_VARIABLE_TEST_INSTRUCTION).getValue(),
                                    new Argument[0]);
            inputScreen.setValue(screen);
            // Blocks this screen thread, not the caller of showScreen(), until
            // runLatchParallelExecutor returns.
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[0]);
        } catch (FordEtisRuntimeException e) {
            // Open failures are logged and swallowed, so run() never sees them.
            LOG.error("do Turbo Charger Variable Vane Measurement Test InstructionScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(turboChargerVariableVaneTestImpl.getApplication(),
                    "Instruction screen failed " + e.getCause());
        }
    }

    /**
     * class object clearing Method call.
     */
    public void clearObjects() {
        // Clear only after the thread has finished; run() and doInstructionScreen() dereference
        // this field.
        this.turboChargerVariableVaneTestImpl = null;
    }
}
