/*
 * Opens the 'BHSelectable' screen on a worker thread and passes it the GuardedValue of AllArrays
 * given to the constructor. showScreen starts the thread once, run calls doSelectableScreen, and
 * waitForThread lets a caller block until it ends. doSelectableScreen sends allData under the key
 * "SELECTABLE-SCREEN" to openScreen, keeps the returned Screen in a field and hands a
 * ScreenReference to it, with a count of 1, to the inherited runLatchParallelExecutor. Unlike
 * ReturnScreen, it does not wrap the data itself: the caller's own GuardedValue instance goes to
 * the screen.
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

/** This class handles the event driven screen 'BHSelectable'. */
public class SelectableScreen extends Common implements Runnable {
    private BattHealthImpl battHealthImpl;
    private static final String SELECTABLE_SCREEN_DISPLAY = "BHSelectable";
    /**
     * Null until the first showScreen call; the null check there keeps later calls from starting
     * another thread.
     */
    private Thread thread = null;
    /**
     * Written on the worker thread with what openScreen returned; null if openScreen throws.
     */
    private Screen screen;
    /**
     * Kept as the exact instance the caller passed, so the caller and the screen hold the same
     * GuardedValue.
     */
    private final GuardedValue<AllArrays> allData;
    private static final transient Logger LOG = LoggerFactory.getLogger(SelectableScreen.class);
    private static final String SELECT_THREAD_NAME = "BHselectable-screen";

    /**
     * Constructor for selectable screen.
     * @param battHealthImpl instance for application level methods.
     * @param allArrays variables to be used in view.
     * */
    public SelectableScreen(BattHealthImpl battHealthImpl, GuardedValue<AllArrays> allArrays) {
        this.battHealthImpl = battHealthImpl;
        this.allData = allArrays;
    }

    /**
     * Method to execute the run() on thread.
     */
    public void run() {
        // FordEtisRuntimeException and InterruptedException are only logged here;
        // ResourceException is not caught, which compiles only because it is unchecked, so it ends
        // the thread uncaught.
        try {
            LOG.info("Call doSelectableScreen");
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Call doSelectableScreen..");
            doSelectableScreen();
        } catch (FordEtisRuntimeException | InterruptedException failed) {
            LOG.error("doSelectableScreen failed", failed);
        }
    }

    /**
     * Method to update the variables for selectable screen.
     *
     * @throws ResourceException        if some error while opening or displaying screen
     * @throws FordEtisRuntimeException in case of some issue while getting localized text value.
     */
    protected void doSelectableScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing SelectableScreen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Doing SelectableScreen..");

        // Filled only once openScreen returns; if that throws, this reference is never used.
        ScreenReference mode9ResultScreen = new ScreenReference();
        try {

            screen = battHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(SELECTABLE_SCREEN_DISPLAY).getValue(),
                new Argument[] { new BidiArgument(new StringLiteral("SELECTABLE-SCREEN").getValue(), allData) });
            mode9ResultScreen.setValue(screen);

            // Only FordEtisRuntimeException is caught below, so an InterruptedException from this
            // try block is left to run.
            runLatchParallelExecutor(1, mode9ResultScreen);
        } catch (FordEtisRuntimeException me) {
            LOG.error("doSelectableScreen failed", me);
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "doSelectableScreen failed " + me.getCause());
        }
    }

    /**
     * Method to call(start) the screen.
     */
    public void showScreen() {
        LOG.info("Start Batt Health selectable screen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Starting Batt Health selectable screen..");

        // Only the first call starts a thread; later calls, even after it has finished, log and
        // return without opening the screen again.
        if (thread == null) {
            LOG.info("Creating thread for Batt Health selectable screen");
            thread = new Thread(this, SELECT_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Method to wait for thread.
     */
    public void waitForThread() {
        // Does nothing if showScreen was never called.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
                // Restores the interrupt flag that join cleared, so the caller can still act on
                // it; the method returns without the thread having finished.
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
