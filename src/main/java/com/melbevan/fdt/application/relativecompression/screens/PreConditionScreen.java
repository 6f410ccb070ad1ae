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
import com.melbevan.fdt.hmi.relativecompression.PreconditionTestData;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreConditionScreen extends Common implements Runnable {

    private static final String RELATIVE_COMPRESSION_PRECONDITION_DISPLAY = "RelativeCompressionPrecondition";

    private static final Logger LOG = LoggerFactory.getLogger(PreConditionScreen.class);
    private static final String RC_PRECONDITION_THREAD_NAME = "RC-PreCondition-Screen";
    private Thread thread = null;
    private final RelativeCompressionImpl rcImpl;
    private final PreconditionTestData rcTestData;
    private Screen currScreen = null;

    /**
     * constructor
     *
     * @param rcImpl
     */
    public PreConditionScreen(RelativeCompressionImpl rcImpl, PreconditionTestData rcTestData) {
        this.rcImpl = rcImpl;
        this.rcTestData = rcTestData;
    }

    /**
     * The showScreen method is used to open a new thread to execute the doPreconditionScreen method.
     */
    public void showScreen() {
        if (thread == null) {
            thread = new Thread(this, RC_PRECONDITION_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * The closeScreen method is used to interrupt the doPreconditionScreen method.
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
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    /**
     * The run method is used start the doPreconditionScreen method.
     */
    @Override
    public void run() {
        try {
            doPreconditionScreen();
        } catch (ResourceException e) {
            LOG.error("doResultsScreen failed", e);
        }
    }

    /**
     * The doPreconditionScreen method is used create the RC_PRECONDITION guarded value and
     * screen reference and open the RelativeCompressionPrecondition ms app.
     *
     * @throws ResourceException exception
     */
    protected void doPreconditionScreen() throws ResourceException {
        GuardedValue<PreconditionTestData> rcTestVariable = new GuardedValue<>(rcTestData);
        ScreenReference rcPreconditionScreen = new ScreenReference();
        try {
            Screen screen = rcImpl.getComplexToolApplication().openScreen(new StringLiteral(RELATIVE_COMPRESSION_PRECONDITION_DISPLAY).getValue(),
                    new Argument<?>[]{new BidiArgument<>(new StringLiteral("RC_PRECONDITION").getValue(),
                            (GuardedValue<?>) rcTestVariable)});
            currScreen = screen;
            rcPreconditionScreen.setValue(screen);
            runLatchParallelExecutor(1, rcPreconditionScreen, new GuardedValue<?>[]{});
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doPreconditionScreen failed", e);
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
