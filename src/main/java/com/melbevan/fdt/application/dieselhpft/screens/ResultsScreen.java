/*
 * Shows the road-test results display on its own named thread, passing the results data as one
 * argument, then hands the opened screen to the inherited latch executor. showScreen starts the
 * thread at most once, waitForThread joins it, and closeScreen interrupts it, which needs an
 * earlier showScreen. Errors from opening or running the display are logged only.
 */
package com.melbevan.fdt.application.dieselhpft.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.dieselhpft.DieselHpftImpl;
import com.melbevan.fdt.hmi.dieselhpft.RrTestData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsScreen extends Common implements Runnable {
    private static final String HP_DIESEL_RESULTS_DISPLAY = "HPDieselResults";
    private static final Logger LOG = LoggerFactory.getLogger(ResultsScreen.class);

    private static final String HP_RESULTS_THREAD_NAME = "DieselHP-Results-Screen";
    /**
     * Created by the first showScreen and never reset; later calls are no-ops, and restart is
     * empty.
     */
    private Thread thread = null;

    private DieselHpftImpl hpImpl;
    private RrTestData rrTestData;

    /**
     * Assigned on the screen thread once openScreen returns; getCurrentScreen yields null before
     * then.
     */
    private Screen currScreen = null;

    /***
     * 
     * @param hpImpl
     * @param rrData
     */
    public ResultsScreen(DieselHpftImpl hpImpl, RrTestData rrData) {
        this.hpImpl = hpImpl;
        this.rrTestData = rrData;
    }

    public void showScreen() {
        if (thread == null) {
            thread = new Thread(this, HP_RESULTS_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Requires showScreen to have been called first, since the thread field is null until then.
     */
    public void closeScreen() {
        // Interrupt the screen thread
        this.thread.interrupt();
    }

    public void waitForThread() {
        if (null != thread) {
            try {
                thread.join();
            } catch (InterruptedException ie) {
                // The interruption is logged and the interrupt status restored. The caller returns
                // with the screen thread possibly still running.
                LOG.error("waitForThread was interrupted");
                Thread.currentThread().interrupt();
            }
        }
    
    }

    @Override
    public void run() {
        try {
            doResultsScreen();
        } catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    protected void doResultsScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        // The results data reaches the display as the one bidirectional argument named in the
        // openScreen call.
        GuardedValue<RrTestData> hpTestVariable = new GuardedValue<>(rrTestData);
        ScreenReference hpResultsScreen = new ScreenReference();
        try {
            Screen screen = hpImpl.getComplexToolApplication().openScreen(new StringLiteral(HP_DIESEL_RESULTS_DISPLAY).getValue(),
                    new Argument[] { new BidiArgument(new StringLiteral("RR_TEST_RESULTS").getValue(), hpTestVariable) });
            currScreen = screen;
            hpResultsScreen.setValue(screen);
            // The screen thread finishes, and a waiting waitForThread returns, only once this call
            // returns or throws.
            runLatchParallelExecutor(1, hpResultsScreen, new GuardedValue[] {});
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    public void restart() {
    }

    public Screen getCurrentScreen() {
        return currScreen;
    }
}
