/*
 * Opens the temperature display on a dedicated thread, passing the temperature test data as one
 * argument, and runs the opened screen through the inherited latch executor. showScreen starts the
 * thread a single time, waitForThread joins it, and closeScreen interrupts it. closeScreen
 * requires a prior showScreen. Exceptions while opening or running the display are logged rather
 * than rethrown.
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
import com.melbevan.fdt.hmi.dieselhpft.TempTestData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempScreen extends Common implements Runnable {
    private static final String HP_DIESEL_TEMP_DISPLAY = "HPDieselTemp";
    private static final Logger LOG = LoggerFactory.getLogger(PreConditionScreen.class);

    private static final String HP_PRECONDITION_THREAD_NAME = "DieselHP-Temp-Screen";
    /**
     * Created by the first showScreen and never cleared, so repeated calls start nothing new, and
     * restart does nothing.
     */
    private Thread thread = null;

    private DieselHpftImpl hpImpl;
    private TempTestData hpTestData;

    /**
     * Set from the screen thread after the display opens; callers on other threads see null until
     * then.
     */
    private Screen currScreen = null;

    /***
     * 
     * @param hpImpl
     * @param hpTestData
     */
    public TempScreen(DieselHpftImpl hpImpl, TempTestData hpTestData) {
        this.hpImpl = hpImpl;
        this.hpTestData = hpTestData;
    }

    public void showScreen() {
        if (thread == null) {
            thread = new Thread(this, HP_PRECONDITION_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * Fails with a NullPointerException when showScreen has not yet created the thread.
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
                // The interruption is logged and the interrupt status kept. The caller returns with
                // the screen thread possibly still running.
                LOG.error("waitForThread was interrupted");
                Thread.currentThread().interrupt();
            }
        }
    
    }

    @Override
    public void run() {
        try {
            doTempScreen();
        } catch (FordEtisRuntimeException | InterruptedException | ResourceException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    protected void doTempScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        // The temperature data is passed to the display as its only bidirectional argument, under
        // the name given below.
        GuardedValue<TempTestData> hpTestVariable = new GuardedValue<>(hpTestData);
        ScreenReference hpPreconditionScreen = new ScreenReference();
        try {
            Screen screen = hpImpl.getComplexToolApplication().openScreen(new StringLiteral(HP_DIESEL_TEMP_DISPLAY).getValue(),
                    new Argument[] { new BidiArgument(new StringLiteral("HPDiesel_TEMP").getValue(),
                            hpTestVariable) });
            currScreen = screen;
            hpPreconditionScreen.setValue(screen);
            // Only when this call ends does the screen thread finish and a pending waitForThread
            // return.
            runLatchParallelExecutor(1, hpPreconditionScreen, new GuardedValue[] {});
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doPreconditionScreen failed", e);
        }
    }

    public void restart() {
    }

    public Screen getCurrentScreen() {
        return currScreen;
    }
}
