/*
 * Opens the 'BHReturn' screen on its own worker thread and hands it the AllArrays data given to
 * the constructor. A caller calls showScreen to start the thread, whose run calls doReturnScreen,
 * and can then block in waitForThread until it ends. doReturnScreen wraps the data in a
 * GuardedValue and passes it under the key "RETURN-SCREEN" to the complex tool application's
 * openScreen. It stores the returned Screen in a field and passes a ScreenReference to it, with a
 * count of 1, to the inherited runLatchParallelExecutor. FordEtisRuntimeException and
 * InterruptedException are logged on the worker thread and never reach the caller of showScreen.
 */
package com.melbevan.fdt.application.batthealth.templates;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class handles the event driven screen 'BHReturn'. */
public class ReturnScreen extends Common implements Runnable {
    private BattHealthImpl battHealthImpl;
    private static final String RETURN_SCREEN_DISPLAY = "BHReturn";
    /**
     * Null until the first showScreen call; that null check is what stops a second call from
     * starting a second thread.
     */
    private Thread thread = null;
    /**
     * Set on the worker thread to what openScreen returned; stays null if openScreen throws.
     */
    private Screen screen;
    /**
     * The constructor replaces this initial AllArrays with the caller's instance, so the screen
     * gets the caller's object.
     */
    private AllArrays allData = new AllArrays();

    private static final transient Logger LOG = LoggerFactory.getLogger(ReturnScreen.class);
    private static final String RETURN_THREAD_NAME = "BHReturn-screen";

    
    /**
     * Constructor for return screen.
     * @param battHealthImpl instance to access application level methods.
     * @param allArrays instance containing data.
     */
    public ReturnScreen(BattHealthImpl battHealthImpl, AllArrays allArrays) {
        this.battHealthImpl = battHealthImpl;
        this.allData = allArrays;
    }

    /**
     * method to execute the run() on thread.
     */
    public void run() {
        // Both caught exceptions are only logged, so the thread ends normally; ResourceException
        // is not caught, which compiles only because it is unchecked, so it ends the thread
        // uncaught.
        try {
            LOG.info("Call doReturnScreen");
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Call doReturnScreen..");
            doReturnScreen();
        } catch (FordEtisRuntimeException | InterruptedException failed) {
            LOG.error("doReturnScreen failed", failed);
        }
    }

    /**
     * Method to update the variables for return screen.
     *
     * @throws ResourceException        if some error while opening or displaying screen
     * @throws FordEtisRuntimeException in case of some issue while getting localized text value.
     */
    protected void doReturnScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing ReturnScreen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Doing ReturnScreen..");

        // A new GuardedValue wraps allData on each call.
        GuardedValue<AllArrays> returnScreenVariables = new GuardedValue<AllArrays>(this.allData);
        ScreenReference mode9ResultScreen = new ScreenReference();
        try {

            screen = battHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(RETURN_SCREEN_DISPLAY).getValue(),
                new Argument[] { new BidiArgument(new StringLiteral("RETURN-SCREEN").getValue(), returnScreenVariables) });
            mode9ResultScreen.setValue(screen);

            // Only FordEtisRuntimeException is caught below, so an InterruptedException from this
            // try block goes up to run.
            runLatchParallelExecutor(1, mode9ResultScreen);
        } catch (FordEtisRuntimeException me) {
            LOG.error("doReturnScreen failed", me);
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "doReturnScreen failed " + me.getCause());
        }
    }

    /**
     * Method to call(start) the screen.
     */
    public void showScreen() {
        LOG.info("Start Batt Health return screen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Starting Batt Health return screen..");

        // Only the first call starts a thread; later calls, even after that thread has finished,
        // just log and return without reopening the screen.
        if (thread == null) {
            LOG.info("Creating thread for Batt Health return screen");
            thread = new Thread(this, RETURN_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Method to wait for thread .
     */
    public void waitForThread() {
        // Returns at once if showScreen was never called.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
                // Restores the interrupt flag cleared by join so the caller can still see it; the
                // method then returns before the thread has finished.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Method to return thread.
     * @return thread.
     */
    public Thread getThread() {
        // Null until showScreen has been called.
        return thread;
    }
}
