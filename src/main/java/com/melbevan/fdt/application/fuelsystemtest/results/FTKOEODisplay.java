/*
 * Opens the KOEO fuel test results screen on a separate background thread. showScreen starts that
 * thread at most once per instance, and never while the owning FuelSystemTestImpl reports test
 * mode. run opens the screen with the leakdown result and data buffer as two bidirectional
 * arguments, then hands the screen reference to the inherited runLatchParallelExecutor.
 * waitForThread lets a caller block until that thread ends.
 */
package com.melbevan.fdt.application.fuelsystemtest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTKOEODisplay  extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(FTKOEODisplay.class);
    private static final String FT_KOEO_RESULTS_DISPLAY = "FTFuelTestsKOEO";

    /**
     * Set once by showScreen and never cleared in this class, so later showScreen calls start no
     * new thread.
     */
    private Thread thread = null;  // display thread

    private FuelSystemTestImpl ftImpl;
    private LeakdownResultDataBuffer frpDataBuffer;
    private FuelPressureLeakdownResult frpResult;

    private static final String RESULTS_THREAD_NAME = "FuelTest-KOEO-Results-Screen";

    /**
     * true if KOEO is running
     */
    private boolean koeoFlag = false;

    public FTKOEODisplay(FuelSystemTestImpl ftImpl, FuelPressureLeakdownResult leakDownResult,
            LeakdownResultDataBuffer lrDataBuffer) {
        this.ftImpl = ftImpl;
        this.frpResult = leakDownResult;
        this.frpDataBuffer = lrDataBuffer;
    }

    public void showScreen() {
        // In test mode no thread is created, so getThread returns null and waitForThread returns
        // at once.
        if (ftImpl.isTest()) {
            return;
        }

        LOG.info("Starting FT results Screen...");
        if ((thread == null) ) {
            LOG.info("Creating FT Results thread...");
            thread = new Thread(this, RESULTS_THREAD_NAME);
            thread.start();
        }

    }

    public Thread getThread() {
        return thread;
    }



    public void closeScreen() {

    }

    /**
     * Blocks the caller until the display thread finishes. An interruption is logged, and the
     * method then returns without rethrowing.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // An InterruptedException from the screen routine is logged, and the thread then ends.
        try {
            doKOEOResultsScreen();
        } catch (InterruptedException e) {
            LOG.error("doKOEOResultsScreen failed", e);
        }
    }

    protected void doKOEOResultsScreen() throws InterruptedException {

        // The result and buffer are wrapped as the fields stand when the thread runs. The screen
        // receives them under the names FT_LEAKDOWN_RESULT and FT_DATA_BUFFER.
        GuardedValue<FuelPressureLeakdownResult> frpResultValue = new GuardedValue<FuelPressureLeakdownResult>(frpResult);
        GuardedValue<LeakdownResultDataBuffer> frpDataValue = new GuardedValue<LeakdownResultDataBuffer>(frpDataBuffer);
        ScreenReference fstResultsScreen = new ScreenReference();
        Argument[] argumentArray = null;

        try {
            argumentArray = new Argument[] {
                    new BidiArgument(new StringLiteral("FT_LEAKDOWN_RESULT").getValue(), frpResultValue),
                    new BidiArgument(new StringLiteral("FT_DATA_BUFFER").getValue(), frpDataValue)};

            // If opening the screen throws FordEtisRuntimeException, the exception is logged below
            // and the executor is not run.
            Screen screen = ftImpl.getComplexToolApplication().openScreen(new StringLiteral(FT_KOEO_RESULTS_DISPLAY).getValue(),
                    argumentArray);
            fstResultsScreen.setValue(screen);
            // Runs only after the opened screen is stored in the reference, with a count of 1.
            this.runLatchParallelExecutor(1, fstResultsScreen);
        }
        catch (FordEtisRuntimeException e) {
            LOG.error("doKOEOResultsScreen failed", e);
        }
    }

    public void restart() {
    }

    public boolean isKoeoFlag() {
        return koeoFlag;
    }

    /**
     * No other code in this class changes the flag.
     */
    public void setKoeoFlag(boolean koeoFlag) {
        this.koeoFlag = koeoFlag;
    }
}
