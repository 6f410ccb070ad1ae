/*
 * Shows the connected-vehicle DTC view screen on a dedicated worker thread, with the same shape as
 * the selection screen class. showScreen creates and starts the thread once, and run calls
 * displayCVDtcViewScreen. That method opens the screen named by CV_DTC_VIEW_DISPLAY through the
 * remote-diagnostics or the local self-test application, as RemoteDiagManager decides, and then
 * hands it to the inherited runLatchParallelExecutor. waitForThread lets a caller block until that
 * work ends.
 */
package com.melbevan.fdt.application.selftest.connectedvehicle;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.BooleanReference;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.OutboundArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.hmi.core.remotediag.RemoteDiagManager;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CvDtcViewScreen extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(CvDtcViewScreen.class);

    /**
     * Each constructor fills only one of these fields. The branch in displayCVDtcViewScreen
     * dereferences the one that RemoteDiagManager.isRemoteDiag() selects, so callers must build
     * the instance to match that mode.
     */
    private SelfTestImpl selftestImpl;
    private SelfTestRDImpl selfTestRDImpl;

    private static final String CV_DTC_VIEW_DISPLAY = "CVDtcViewScreen";
    /**
     * This stays null until the first showScreen and keeps the started thread after it ends, which
     * makes later showScreen calls do nothing.
     */
    private Thread thread = null;
    private static final String DTC_VIEW_DISPLAY_THREAD_NAME = "DTC_VIEW_DISPLAY-Screen";
    private Screen screen;

    public CvDtcViewScreen(SelfTestImpl selftestImpl) {
        this.selftestImpl = selftestImpl;
    }

    public CvDtcViewScreen(SelfTestRDImpl selfTestRDImpl) {
        this.selfTestRDImpl = selfTestRDImpl;
    }

    /**
     * The start message is logged on every call, but the thread is created only on the first.
     */
    public void showScreen() {
        LOG.info("Starting connected vehicle dtc view Screen...");
        if (thread == null) {
            LOG.info("Creating connected vehicle dtc view thread...");
            thread = new Thread(this, DTC_VIEW_DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * Both branches pass one outbound argument named SHOW_CV_VIEW_DISPLAY, bound to a new
     * BooleanReference that starts false. The branches differ only in which application object
     * opens CVDtcViewScreen.
     */
    public void displayCVDtcViewScreen() {
        LOG.info("Initiating the dtc view screen");
        ScreenReference cvDtcViewScreen = new ScreenReference();
        BooleanReference showCVDisplayVariable = new BooleanReference(false);
        try {
            if (RemoteDiagManager.isRemoteDiag()) {
                Screen screen = selfTestRDImpl.getComplexToolApplication().openScreen((new StringLiteral(CV_DTC_VIEW_DISPLAY)).getValue(),
                        new Argument[] {new OutboundArgument((new StringLiteral("SHOW_CV_VIEW_DISPLAY")).getValue(), showCVDisplayVariable)});
                cvDtcViewScreen.setValue(screen);
            } else {
                Screen screen = selftestImpl.getComplexToolApplication().openScreen((new StringLiteral(CV_DTC_VIEW_DISPLAY)).getValue(),
                        new Argument[] {new OutboundArgument((new StringLiteral("SHOW_CV_VIEW_DISPLAY")).getValue(), showCVDisplayVariable)});
                cvDtcViewScreen.setValue(screen);
            }
            // This is skipped when openScreen throws. It receives the screen reference with a
            // count of 1.
            runLatchParallelExecutor(1, cvDtcViewScreen);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("Showing cvDtcViewScreen display failed", e);
            // Either caught exception leaves the worker thread's interrupt flag set.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        LOG.info("Startig CV dtc view screen");
        try {
            displayCVDtcViewScreen();
        } catch (ResourceException e) {
            LOG.error("{} run() interrupted {}", DTC_VIEW_DISPLAY_THREAD_NAME, e);
        }
    }

    /**
     * Joins the worker thread, and is a no-op when it was never started. An interrupt while
     * waiting is logged and the caller's interrupt flag is set again.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("{} waitForThread was interrupted ", DTC_VIEW_DISPLAY_THREAD_NAME);
                Thread.currentThread().interrupt();
            }
        }
    }

    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {
        if(screen != null) {
            screen = null;
        }
    }
}
