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

/** This class handles the event driven screen 'Results'. */
public class ResultScreen extends Common implements Runnable {
    private BattHealthImpl battHealthImpl;
    private static final String BATT_HEALTH_DISPLAY = "BattHealth";
    /**
     * Set only by the first showScreen call and never cleared, so each instance runs its screen at
     * most once.
     */
    private Thread thread = null;
    private static final Logger LOG = LoggerFactory.getLogger(ResultScreen.class);
    /**
     * The constructor always replaces this default instance with the caller's object, which may be
     * null.
     */
    private AllArrays allData = new AllArrays();
    /**
     * Names the worker thread so its log lines and thread dumps can be told apart from the other
     * Batt Health screens.
     */
    private static final String DISPLAY_THREAD_NAME = "BHresults-Display";

    /**
     * Constructor for the results screen of the Battery Health application.
     * @param battHealthImpl instance for application level methods.
     * @param allArrays instance for data to be displayed.
     */
    public ResultScreen(BattHealthImpl battHealthImpl, AllArrays allArrays) {
        this.battHealthImpl = battHealthImpl;
        this.allData = allArrays;
    }

    /**
     * executes the run() on thread.
     */
    public void run() {
        // Runs on the worker thread started by showScreen. Only these two exceptions are caught
        // here; any other exception ends the thread uncaught.
        try {
            LOG.info("Call doResultScreen");
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Call doResultScreen..");
            doResultScreen();
        } catch (FordEtisRuntimeException | InterruptedException failed) {
            LOG.error("doResultScreen failed", failed);
        }
    }

    /**
     * Method to update the variables for results screen.
     *
     * @throws ResourceException        if some error while opening or displaying screen
     * @throws FordEtisRuntimeException in case of some issue while getting localized text value.
     */
    protected void doResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing ResultScreen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Doing ResultScreen..");

        // A new GuardedValue wraps the shared data on each call, and the screen gets this wrapper
        // as its two-way argument rather than the field itself.
        GuardedValue<AllArrays> testVariale = new GuardedValue<AllArrays>(this.allData);
        ScreenReference mode9ResultScreen = new ScreenReference();
        try {

            final Screen screen = battHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(BATT_HEALTH_DISPLAY).getValue(),
                new Argument[] { new BidiArgument(new StringLiteral("TEST_RESULTS").getValue(), testVariale) });
            // The reference must hold the opened screen before runLatchParallelExecutor is called.
            // If openScreen fails, neither step runs and control goes to the catch.
            mode9ResultScreen.setValue(screen);

            runLatchParallelExecutor(1, mode9ResultScreen);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "doResultScreen failed " + e.getMessage());
        }
    }

    /**
     * Method to call(start) the screen.
     */
    public void showScreen() {
        LOG.info("Start Batt Health result screen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Starting Batt Health result screen..");

        // Only the first call starts a thread. Later calls do nothing, even after that thread has
        // ended.
        if (thread == null) {
            LOG.info("Creating thread for Batt Health results");
            thread = new Thread(this, DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Method to wait for thread.
     */
    public void waitForThread() {
        // Returns at once if showScreen was never called.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Method to return thread.
     * @return thread.
     */
    public Thread getThread() {
        // Null until showScreen is first called.
        return thread;
    }
}
