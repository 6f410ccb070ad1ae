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

/**
 * Class which defines methods required to operate the instruction screen.
 */
public class AllClutchInstructionScreen extends Common implements Runnable {

    /**
     * Logging framework to log per plugin
     */
    private static final Logger LOG = LoggerFactory.getLogger(AllClutchInstructionScreen.class);

    /**
     * Set once by showScreen and never cleared in this class, so the screen can be started at most
     * once per instance.
     */
    private HmiThread thread = null;

    private static final String ALL_CLUTCH_THREAD_NAME = "All-Clutch-Instruction-Screen";

    private AllClutchAnomalyDetectionTestImpl allClutchTestImpl;
    /**
     * FUNCTION NAME: AllClutchInstructionScreen DESCRIPTION: This is the Constructor for the All-Clutch Instruction
     * Screen class. OUTPUTS: pointer to the class requested.
     */
    public AllClutchInstructionScreen(AllClutchAnomalyDetectionTestImpl allClutchTestImpl) {
        this.allClutchTestImpl = allClutchTestImpl;

    }

    /**
     * FUNCTION NAME: showScreen DESCRIPTION: Shows the instruction screen on its own thread.
     */
    public void showScreen() {
        LOG.info("Starting All-Clutch Instruction Screen...");
        // While a thread reference is held, running or finished, further calls do nothing.
        if (thread == null) {
            LOG.info("Creating All-Clutch thread...");
            thread = new HmiThread(this, ALL_CLUTCH_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Function Name: getThread <br>
     * DESCRIPTION: Gets the thread <br>
     * Inputs: none Outputs: thread
     */
    public Thread getThread() {
        // Null until showScreen has been called.
        return thread;
    }

    /**
     * FUNCTION NAME: closeScreen DESCRIPTION: Interrupt the thread.
     */
    public void closeScreen() {
        // Only interrupts the screen thread and does not wait for it to end. Before showScreen
        // this does nothing.
        if (thread != null) {
            thread.interrupt();
        }
    }


    /**
     * Function Name: waitForThread <br>
     * DESCRIPTION: Waits for the screen thread to finish. <br>
     * Inputs: none Outputs: none
     */
    public void waitForThread() {
        // Returns at once if showScreen was never called. Otherwise it blocks with no time limit
        // until the screen thread ends. An interrupt of the caller ends the wait and is logged,
        // not rethrown.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                LOG.error("waitForThread was interrupted", ie);
            }
        }
    }


    /*****************************************************************************************************************
     * Function Name: run DESCRIPTION: Runs the instruction screen.
     ****************************************************************************************************************/
    @Override
    public void run() {
        try {
            LOG.info("Call doInstructionScreen");
            AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(), "Call doInstructionScreen..");
            // Runs on the HmiThread started by showScreen, so the caller of showScreen is not
            // blocked.
            doInstructionScreen();

        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doInstructionScreen failed", e);
        }
    }

    /**
     * Function Name: doInstructionScreen DESCRIPTION: Opens the instruction screen and runs it until it is done.
     * INPUTS: none OUTPUTS: none
     */
    protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        LOG.info("Doing Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(), "Doing Instruction Screen..");
        ScreenReference inputScreen = new ScreenReference();
        // Failures opening or running the screen are logged and end here. An InterruptedException
        // still reaches run.
        try {
            Screen s = allClutchTestImpl.getComplexToolApplication().openScreen(
                        new StringLiteral(ALL_CLUTCH_TEST_INSTRUCTION_SCREEN).getValue(), new Argument[] {});
            inputScreen.setValue(s);
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[] {});

        } catch (FordEtisRuntimeException e) {
            LOG.error("doInstructionScreen failed", e);
            // When the exception has no cause, the logged text ends in "null".
            AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(),
                    "Instruction screen failed " + e.getCause());
        }
    }



    /**
     * Name passed to openScreen to choose the screen to open.
     */
    public static final String ALL_CLUTCH_TEST_INSTRUCTION_SCREEN = "AllClutchAnomalyDetectionTestInstructionScreen";



    public void clearObjects() {

    }


}
