/*
 * Opens the battery health results screen for one of two data types and keeps it running on a
 * separate thread. The public constructor used fixes both the data passed and the screen name,
 * jvBevBattHealth or jvV837BevBattHealth. showScreen starts run on a new thread and waitForThread
 * joins it, so a caller using them in that order blocks until run has finished or failed.
 */
package com.melbevan.fdt.application.jv.bev.batthealth.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevAllArrays;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the JV battery health results on their own display thread, handed to the screen as the
 * argument JV_BEV_RESULTS; each instance starts that thread at most once.
 */
public class ResultScreen extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ResultScreen.class);

    private static final String JV_BEV_BATT_DISPLAY = "jvBevBattHealth";

    private static final String JV_V837_BEV_BATT_DISPLAY = "jvV837BevBattHealth";

    private final CommsServices impl;

    /**
     * Held as Object so one field serves both data types. The screen reads it back from the
     * JV_BEV_RESULTS argument.
     */
    private final Object allData;

    private final String screenName;

    /**
     * Set by the first showScreen call. It also tells waitForThread whether there is a thread to
     * join.
     */
    private Thread thread = null;

    public ResultScreen(CommsServices impl, JVBevAllArrays allData) {
        this(impl, allData, JV_BEV_BATT_DISPLAY);
    }

    public ResultScreen(CommsServices impl, JVV837BevAllArrays allData) {
        this(impl, allData, JV_V837_BEV_BATT_DISPLAY);
    }

    /**
     * Both public constructors end here, which is what pairs each data type with its screen name.
     */
    private ResultScreen(CommsServices impl, Object allData, String screenName) {
        this.impl = impl;
        this.allData = allData;
        this.screenName = screenName;
    }

    @Override
    public void run() {
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Doing ResultScreen..");
        ScreenReference resultScreen = new ScreenReference();
        try {
            Screen screen = impl.getComplexToolApplication().openScreen(screenName,
                    new Argument[] {new BidiArgument("JV_BEV_RESULTS", new GuardedValue<Object>(allData))});
            // The reference is filled before it is handed to runLatchParallelExecutor along with 1
            // and no guarded values.
            resultScreen.setValue(screen);
            // The display thread ends only after this call returns, so waitForThread waits for as
            // long as this call runs.
            runLatchParallelExecutor(1, resultScreen, new GuardedValue<?>[] {});
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "doResultScreen failed " + e.getMessage());
        }
    }

    /**
     * Opens the result screen on its own display thread, unless one was already started.
     */
    public void showScreen() {
        if (thread == null) {
            thread = new Thread(this, "JVBHresults-Display");
            thread.start();
        }
    }

    /**
     * Blocks until the display thread ends; returns at once if showScreen was never called.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
                Thread.currentThread().interrupt();
            }
        }
    }
}
