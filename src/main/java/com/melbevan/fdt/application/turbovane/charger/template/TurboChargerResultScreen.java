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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class Shows the TurbochargerResult screen.
 **/
public class TurboChargerResultScreen extends Common implements Runnable {

    /**
     * Never cleared by this class; the screen keeps the reference for its lifetime.
     */
    private TurboChargerVariableVaneTestImpl turboChargerImpl;
    private static final String TURBOCHARGER_RESULT_SCREEN_THREAD_NAME = "TurboChargerResult";
    private static final String TURBOCHARGER_RESULT_SCREEN = "TurboVaneChargerResultScreen";
    /** LOG object. **/
    private static final Logger LOG = LoggerFactory.getLogger(TurboChargerResultScreen.class);
    /** variable creation for thread . **/
    private Thread thread = null;

    /**
     * Constructs a TurboChargerResultScreen, that takes in TurboChargerVariableVaneTestImpl object.
     *
     * @param turboChargerVariableVaneTestImpl
     *            Holds the TurboChargerVariableVaneTestImpl
     */
    public TurboChargerResultScreen(TurboChargerVariableVaneTestImpl turboChargerVariableVaneTestImpl) {
        this.turboChargerImpl = turboChargerVariableVaneTestImpl;
    }

    /**
     * This Method called to show the screen.
     */
    public void showScreen() {
        LOG.info("Starting Turbo Charger Result Screen...");
        // Starts the thread only once; later calls just log, and a finished thread is never
        // restarted.
        if (thread == null) {
            thread = new Thread(this, TURBOCHARGER_RESULT_SCREEN_THREAD_NAME);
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
     * This Method is called by the Thread. start() method, and is used for doTurboChargerResultScreen.
     */
    public void run() {
        // Only InterruptedException reaches this catch; open failures are already handled inside
        // doTurboChargerResultScreen().
        try {
            LOG.info("Call doVehicleInParkPreConditionScreen");

            AuthorLogUtil.createAuthorLogInfo(turboChargerImpl.getApplication(), "Call doVehicleInParkPreConditionScreen..");
            doTurboChargerResultScreen();
        } catch (InterruptedException e) {
            LOG.error("doVehicleInParkPreConditionScreen failed", e);
        }
    }

    /**
     * do Turbo Charger Result Screen.
     * 
     * @throws InterruptedException
     *             if the execution of show result screen results in InterruptedException
     */
    private void doTurboChargerResultScreen() throws InterruptedException {
        LOG.info("Doing Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(turboChargerImpl.getApplication(), "Doing Vehicle InPark Precondition Screen..");
        ScreenReference inputScreen = new ScreenReference();
        try {
            // Opened with no arguments under the TurboVaneChargerResultScreen name.
            Screen screen =
                    turboChargerImpl.getComplexToolApplication().openScreen(
                            new StringLiteral(TURBOCHARGER_RESULT_SCREEN).getValue(), new Argument[0]);
            inputScreen.setValue(screen);
            // Blocks this screen thread until runLatchParallelExecutor returns; waitForThread()
            // waits on that.
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[0]);
        } catch (FordEtisRuntimeException e) {
            // Logged and swallowed, so the thread ends normally after a failed open.
            LOG.error("doVehicleInParkPreConditionScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(turboChargerImpl.getApplication(),
                    "doVehicleInParkPreConditionScreen failed " + e.getCause());
        }
    }
}
