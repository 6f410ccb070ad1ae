/*
 * Shows the "CfrDtcDisplay" screen of the upload's tool application on a background thread.
 * showScreen starts that thread once. Its run opens the screen, stores it where getCurrentScreen
 * can read it, and hands it to the inherited latch executor. waitForThread lets a caller block
 * until that work has ended.
 */
package com.melbevan.fdt.application.cfr.upload.screen;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.cfr.upload.CFRUploadImpl;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CFR DTC status screen, opened on its own thread.
 *
 */
public class CfrDtcScreen extends Common implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(CfrDtcScreen.class);

    private static final String CFR_DTC_DISPLAY = "CfrDtcDisplay";

    private final CFRUploadImpl cfrImpl;
    private Thread thread = null;
    /**
     * Volatile so that another thread calling getCurrentScreen sees the value written by the
     * worker thread; it stays null until openScreen returns.
     */
    private volatile Screen screen = null;

    public CfrDtcScreen(CFRUploadImpl cfrUploadImpl) {
        this.cfrImpl = cfrUploadImpl;
    }

    public void showScreen() {
        // A later call finds the thread already set and does nothing, so each instance opens the
        // screen at most once.
        if (thread == null) {
            LOG.info("Creating Progress thread...");
            thread = new Thread(this);
            thread.setName("CFR DTC Screen");
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {

    }

    public void waitForThread() {
        if (thread != null) {
            try {
                // Blocks until run returns; an interrupt ends the wait early and is only logged.
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("CFR DTC waitForThread was interrupted", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            doCfrDtcScreen();
        } catch (FordEtisRuntimeException | ResourceException e) {
            LOG.error("doCfrDtcScreen failed", e);
        }
    }

    protected void doCfrDtcScreen() throws ResourceException, FordEtisRuntimeException {
        LOG.trace("Doing CFR DTC Screen.");
        ScreenReference cfrDtcScreen = new ScreenReference();
        try {
            // If openScreen throws, screen keeps its earlier value, which is null on the first
            // run.
            screen = cfrImpl.getComplexToolApplication().openScreen(new StringLiteral(CFR_DTC_DISPLAY).getValue());
            cfrDtcScreen.setValue(screen);
            // The reference wrapper is what the inherited executor takes, with a count of one.
            runLatchParallelExecutor(1, cfrDtcScreen);
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("do CFR ResultsScreen failed", e);
        }
    }

    public Screen getCurrentScreen() {
        return screen;
    }

}
