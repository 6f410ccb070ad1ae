/*
 * Opens the connected-vehicle DTC selection screen on its own background thread and lets callers
 * block until that thread ends. showScreen starts the thread. Its run method calls
 * displayCVDtcSelectionScreen, which picks the remote-diagnostics or local self-test application
 * through RemoteDiagManager, opens the screen and hands it to the inherited
 * runLatchParallelExecutor. waitForThread joins that thread, so it only waits once showScreen has
 * been called.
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

public class CvDtcSelectionScreen extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(CvDtcSelectionScreen.class);

    /**
     * Only the field matching the constructor is set. displayCVDtcSelectionScreen reads the one
     * chosen by RemoteDiagManager.isRemoteDiag(), so the constructor must agree with the
     * remote-diagnostics mode.
     */
    private SelfTestImpl selftestImpl;
    private SelfTestRDImpl selfTestRDImpl;

    private static final String CV_DTC_SELECTION_DISPLAY = "CVDtcSelectionScreen";
    /**
     * This is set at most once per instance and is never cleared, even after the thread finishes,
     * so a later showScreen starts nothing.
     */
    private Thread thread = null;
    private static final String DTC_SELECTION_DISPLAY_THREAD_NAME = "DTC_SELECTION_DISPLAY-Screen";
    private Screen screen;

    public CvDtcSelectionScreen(SelfTestImpl selftestImpl) {
        this.selftestImpl = selftestImpl;
    }

    public CvDtcSelectionScreen(SelfTestRDImpl selfTestRDImpl) {
        this.selfTestRDImpl = selfTestRDImpl;
    }

    public void showScreen() {
        if (thread == null) {
            LOG.debug("Creating connected vehicle dtc selection thread...");
            thread = new Thread(this, DTC_SELECTION_DISPLAY_THREAD_NAME);
            thread.start();
        }
    }

    /**
     * This runs on the worker thread. Both branches open the same screen name with one outbound
     * argument, SHOW_CV_DISPLAY, bound to a fresh BooleanReference that starts false. Only the
     * application used to open the screen differs.
     */
    public void displayCVDtcSelectionScreen() {
        ScreenReference cvDtcSelectionScreen = new ScreenReference();
        BooleanReference showCVDisplayVariable = new BooleanReference(false);
        try {
            if (RemoteDiagManager.isRemoteDiag()) {
                Screen screen = selfTestRDImpl.getComplexToolApplication().openScreen((new StringLiteral(CV_DTC_SELECTION_DISPLAY)).getValue(),
                        new Argument[] {new OutboundArgument((new StringLiteral("SHOW_CV_DISPLAY")).getValue(), showCVDisplayVariable)});
                cvDtcSelectionScreen.setValue(screen);
            } else {
                Screen screen = selftestImpl.getComplexToolApplication().openScreen((new StringLiteral(CV_DTC_SELECTION_DISPLAY)).getValue(),
                        new Argument[] {new OutboundArgument((new StringLiteral("SHOW_CV_DISPLAY")).getValue(), showCVDisplayVariable)});
                cvDtcSelectionScreen.setValue(screen);
            }
            // This is reached only if openScreen returned without throwing. The wrapped screen is
            // passed with a count of 1.
            runLatchParallelExecutor(1, cvDtcSelectionScreen);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("Showing cvDtcSelectionScreen display failed", e);
            // The current thread's interrupt flag is set for both caught exception types.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            displayCVDtcSelectionScreen();
        } catch (ResourceException e) {
            LOG.error("{} run() interrupted {}", DTC_SELECTION_DISPLAY_THREAD_NAME, e);
        }
    }

    /**
     * Returns at once if showScreen was never called. On interruption it logs and sets the
     * caller's interrupt flag again instead of throwing.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("{} waitForThread was interrupted ", DTC_SELECTION_DISPLAY_THREAD_NAME);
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
