package com.melbevan.fdt.application.relativecompression.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.relativecompression.RelativeCompressionImpl;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of the CountdownScreen class is to execute the doCountdownScreen method
 * and create the RC_COUNTDOWN_TIME variable so it can be updated.
 */
public class CountdownScreen extends Common implements Runnable {

    private static final String RELATIVE_COMPRESSION_COUNTDOWN_DISPLAY = "RelativeCompressionCountdown";

    private static final Logger LOG = LoggerFactory.getLogger(CountdownScreen.class);
    private static final String RC_COUNTDOWN_THREAD_NAME = "RC-Countdown-Screen";
    private Thread thread = null;
    private final int seconds;
    private Screen currScreen = null;
    private final RelativeCompressionImpl rcImpl;

    /**
     * constructor
     *
     * @param rcImpl
     */
    public CountdownScreen(RelativeCompressionImpl rcImpl, int seconds) {
        this.rcImpl = rcImpl;
        this.seconds = seconds;
    }

    /**
     * The showScreen method is used to open a new thread to execute the doCountdownScreen method.
     */
    public void showScreen() {
        if (thread == null) {
            LOG.info("Creating RC countdown thread...");
            thread = new Thread(this, RC_COUNTDOWN_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * The closeScreen method is used to interrupt the doCountdownScreen method.
     */
    public void closeScreen() {
        thread.interrupt();
    }

    /**
     * The waitForThread method is used to join() a thread.
     */
    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    /**
     * The run method is used start the doCountdownScreen method.
     */
    @Override
    public void run() {
        try {
            doCountdownScreen();
        } catch (ResourceException e) {
            LOG.error("doCountdownScreen failed", e);
        }
    }

    /**
     * The doCountdownScreen method is used to create the RC_COUNTDOWN_TIME guarded value and
     * the screen reference and open the RelativeCompressionCountdown ms app.
     *
     * @throws ResourceException exception
     */
    protected void doCountdownScreen() throws ResourceException {
        GuardedValue<Integer> rcTimeVariable = new GuardedValue<>(seconds);
        ScreenReference rcCountdownScreen = new ScreenReference();
        try {
            Screen screen = rcImpl.getComplexToolApplication().openScreen(new StringLiteral(RELATIVE_COMPRESSION_COUNTDOWN_DISPLAY).getValue(),
                    new Argument<?>[]{new BidiArgument<>(new StringLiteral("RC_COUNTDOWN_TIME").getValue(),
                            (GuardedValue<?>) rcTimeVariable)});
            currScreen = screen;
            rcCountdownScreen.setValue(screen);
            runLatchParallelExecutor(1, rcCountdownScreen, new GuardedValue<?>[]{});
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doCountdownScreen failed", e);
        }
    }

    /**
     * The restart method is used to be consistent with the UIScreen class and has no functionality.
     */
    public void restart() {
    }

    public Screen getCurrentScreen() {
        return currScreen;
    }
}
