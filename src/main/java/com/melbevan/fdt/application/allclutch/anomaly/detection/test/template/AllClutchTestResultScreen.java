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
 * Class which defines methods required to operate the result screens.
 */
public class AllClutchTestResultScreen extends Common implements Runnable {

    /**
     * Logging framework to log per plugin
     */
    private static final Logger LOG = LoggerFactory.getLogger(AllClutchTestResultScreen.class);

    /**
     * Started by showScreen and set back to null by closeScreen, so the screen can be shown again
     * after it is closed.
     */
    private HmiThread thread = null;

    private static final String ALL_CLUTCH_RESULT_THREAD_NAME = "All-Clutch-Result-Screen";

    private AllClutchAnomalyDetectionTestImpl allClutchTestImpl;

    // Screen state tracking
    private volatile boolean screenOpen = false;
    /**
     * Written on the screen thread once openScreen returns. Read by closeScreen and isOpen on the
     * calling thread.
     */
    private volatile Screen resultScreen = null;

    /**
     * Function Name: AllClutchTestResultScreen Description: This is the Constructor for the All Clutch Test Result Screen
     * class. Inputs: allClutchTestImpl Outputs: pointer to the class requested.
     */
    public AllClutchTestResultScreen(AllClutchAnomalyDetectionTestImpl allClutchTestImpl) {

        this.allClutchTestImpl = allClutchTestImpl;

    }

    /**
     * FUNCTION NAME: showScreen DESCRIPTION: Shows test result screen.
     */
    public void showScreen() {
        LOG.info("Starting All-Clutch Result Screen...");
        // While a thread reference is held, even for a finished thread, further calls do nothing.
        if (thread == null) {
            LOG.info("Creating All-Clutch thread...");
            thread = new HmiThread(this, ALL_CLUTCH_RESULT_THREAD_NAME);
            screenOpen = true;
            thread.start();
        }
    }

    /**
     * Function Name: getThread <br>
     * DESCRIPTION: Gets the thread <br>
     * Inputs: none Outputs: thread
     */
    public Thread getThread() {
        return thread;
    }

    /**
     * FUNCTION NAME: closeScreen DESCRIPTION: Closes the C-Clutch Result Screen. Marks screen as closed for thread
     * synchronization.
     */
    public void closeScreen() {

        LOG.info("Closing C-Clutch Result Screen...");
        
        // Close screen first, then interrupt thread
        synchronized (this) {
            screenOpen = false;
            if (resultScreen != null) {
                // Skipped when the screen thread has not opened the screen yet. Only the interrupt
                // below applies then.
                LOG.info("Result screen open status before close: {}", resultScreen.isOpen());
                resultScreen.setOpen(false);
                LOG.info("Result screen open status after close: {}", resultScreen.isOpen());
            }
        }
        
        // Now interrupt the thread
        if (thread != null) {
            thread.interrupt();
            
            // Wait for thread to terminate
            try {
                // If the thread is still alive after the 1000 ms wait, the reference is dropped
                // anyway and the thread goes on running by itself.
                thread.join(1000); // Wait max 1 second
            } catch (InterruptedException e) {
                // Catching the exception cleared the caller's interrupt flag, so it is set again
                // for code further up to see.
                Thread.currentThread().interrupt();
                LOG.error("Interrupted while closing Result Screen", e);
            }
            
            // Reached whether or not the join finished in time, so a later showScreen starts a new
            // thread.
            thread = null;
        }
        
        // From here isOpen returns false until a new screen is opened.
        resultScreen = null;
    }


    /**
     * Check if result screen is open
     */
    public boolean isOpen() {
        // False before the screen thread has opened the screen, and after closeScreen.
        return resultScreen != null && resultScreen.isOpen();
    }

    /**
     * Function Name: waitForThread <br>
     * DESCRIPTION: Waits for the screen thread to finish. <br>
     * Inputs: none Outputs: none
     */
    public void waitForThread() {
        // Unlike closeScreen, this wait has no time limit. An interrupt ends it and is logged, not
        // rethrown.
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
     * Function Name: run Description: Runs the result screen.
     */
    @Override
    public void run() {
        try {
            LOG.info("Call display Result Screen");
            AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(), "Call display Result Screen..");
            displayResultScreen();

        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doInstructionScreen failed", e);
        }
    }

    /**
     * Function Name: displayResultScreen 
     * Description: Opens the result screen and runs it until it is done.
     * INPUTS: none OUTPUTS: none
     */
    protected void displayResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        LOG.info("Doing Result Screen..");
        AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(), "Doing Result Screen..");
        ScreenReference inputScreen = new ScreenReference();
        try {
            // Kept in the field so closeScreen can mark this screen closed from another thread.
            Screen screen = allClutchTestImpl.getComplexToolApplication().openScreen(
                        new StringLiteral(ALL_CLUTCH_TEST_RESULT_SCREEN).getValue(), new Argument[] {});
            synchronized (this) {
                if (!screenOpen) {
                    screen.setOpen(false);
                    return;
                }
                resultScreen = screen;
            }
            inputScreen.setValue(screen);
            // Runs on the HmiThread started by showScreen. closeScreen interrupts that thread to
            // end it.
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[] {});

        } catch (FordEtisRuntimeException e) {
            LOG.error("displayResultScreen failed", e);
            // When the exception has no cause, the message ends in "null".
            AuthorLogUtil.createAuthorLogInfo(allClutchTestImpl.getApplication(),
                        "All-Clutch Test Result screen failed " + e.getCause());
        }
    }


    /**
     * Name passed to openScreen to choose the screen to open.
     */
    public static final String ALL_CLUTCH_TEST_RESULT_SCREEN = "AllClutchAnomalyDetectionTestResultScreen";

    public void clearObjects() {

    }


}
