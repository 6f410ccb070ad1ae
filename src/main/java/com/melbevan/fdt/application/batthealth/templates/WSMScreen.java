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
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class handles the event driven screen 'BattHealthWSM'. */
public class WSMScreen extends Common implements Runnable {
    private BattHealthImpl battHealthImpl;
    private static final String WSM_SCREEN_DISPLAY = "BattHealthWSM";
    /**
     * Set only by the first showScreen call and never cleared, so each instance runs its screen at
     * most once.
     */
    private Thread thread = null;
    /**
     * Holds the most recently opened screen. It is written on the worker thread.
     */
    private Screen screen;
    /**
     * Fixed at construction and may be null. Each doWSMScreen call wraps it in a new GuardedValue.
     */
    private String checksum;
    private static final Logger LOG = LoggerFactory.getLogger(WSMScreen.class);
    private static final String WSM_THREAD_NAME = "BattHealthWSM-screen";

    /**
     * Constructor for WSM screen of Battery Health.
     * @param battHealthImpl instance to access application level methods.
     * @param checksum to be sent to the view.
     */
    public WSMScreen(BattHealthImpl battHealthImpl, String checksum) {
        this.battHealthImpl = battHealthImpl;
        this.checksum = checksum;
    }

    /**
     * Method to execute the run() on thread.
     */
    public void run() {
        // Runs on the worker thread. doWSMScreen does not catch InterruptedException, so one
        // raised inside it lands here and is logged without an author log entry.
        try {
            LOG.info("Call doWSMScreen");
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Call doWSMScreen..");
            doWSMScreen();
        } catch (FordEtisRuntimeException | InterruptedException failed) {
            LOG.error("doWSMScreen failed", failed);
        }
    }

    /**
     * Method to update the variables for WSM screen.
     *
     * @throws ResourceException        if some error while opening or displaying screen
     * @throws FordEtisRuntimeException in case of some issue while getting localized text value.
     */
    protected void doWSMScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing WSMScreen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Doing WSMScreen..");

        // The screen receives this wrapper, not the field, and a new one is made on every call.
        GuardedValue<String> testVariable = new GuardedValue<String>(checksum);
        ScreenReference wsmScreen = new ScreenReference();
        try {

            screen = battHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(WSM_SCREEN_DISPLAY).getValue(),
                new Argument[] { new BidiArgument(new StringLiteral("WSM-SCREEN").getValue(), testVariable) });
            // The reference must hold the opened screen before runLatchParallelExecutor is called.
            wsmScreen.setValue(screen);

            runLatchParallelExecutor(1, wsmScreen);
        } catch (FordEtisRuntimeException me) {
            LOG.error("doWSMScreen failed", me);
            AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "doWSMScreen failed " + me.getCause());
        }
    }

    /**
     * Method to call(start) the screen.
     */
    public void showScreen() {
        LOG.info("Start Batt Health WSM screen..");
        AuthorLogUtil.createAuthorLogInfo(battHealthImpl.getApplication(), "Starting Batt Health WSM screen..");

        // Only the first call starts a thread. Later calls do nothing, even after that thread has
        // ended.
        if (thread == null) {
            LOG.info("Creating thread for Batt Health WSM screen");
            thread = new Thread(this, WSM_THREAD_NAME);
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
     * method to return thread.
     * @return thread.
     */
    public Thread getThread() {
        // Null until showScreen is first called.
        return thread;
    }
}
