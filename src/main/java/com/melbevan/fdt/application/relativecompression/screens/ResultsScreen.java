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
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.relativecompression.RCTestData;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of the ResultsScreen class is to execute the doResultsScreen method and create the
 * RCTestData variable so it can be updated.
 */
public class ResultsScreen extends Common implements Runnable {

    private static final String RELATIVE_COMPRESSION_RESULTS_DISPLAY = "RelativeCompressionResults";

    private static final Logger LOG = LoggerFactory.getLogger(ResultsScreen.class);
    private static final String RC_RESULTS_THREAD_NAME = "RC-Results-Screen";
    private Thread thread = null;
    private final RelativeCompressionImpl rcImpl;
    private final RCTestData rcTestData;
    private Screen currScreen = null;

    /**
     * constructor
     *
     * @param rcImpl
     */
    public ResultsScreen(RelativeCompressionImpl rcImpl, RCTestData rcTestData) {
        this.rcImpl = rcImpl;
        this.rcTestData = rcTestData;
    }

    /**
     * The showScreen method is used to open a new thread to execute the doResultsScreen method.
     */
    public void showScreen() {
        if (thread == null) {
            thread = new Thread(this, RC_RESULTS_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    /**
     * The closeScreen method is used to interrupt the doResultsScreen method.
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
                logAuthorErrorLogSnapshot("waitForThread was interrupted",e);
            }
        }
    }

    /**
     * The run method is used start the doResultsScreen method.
     */
    @Override
    public void run() {
        try {
            doResultsScreen();
        } catch (ResourceException e) {
            LOG.error("doResultsScreen failed", e);
            logAuthorErrorLogSnapshot("doResultsScreen failed", e);
        }
    }

    /**
     * The doResultsScreen method is used create the RC_TEST_RESULTS guarded value and
     * screen reference and open the RelativeCompressionResults ms app. It also calls the
     * AuthorLogUtil methods resetSnapshot and appClearCurrentStatus to reset the author log.
     *
     * @throws ResourceException exception
     */
    protected void doResultsScreen() throws ResourceException {
        GuardedValue<RCTestData> rcTestVariable = new GuardedValue<>(rcTestData);
        ScreenReference rcResultsScreen = new ScreenReference();
        try {
            Screen screen = rcImpl.getComplexToolApplication().openScreen(new StringLiteral(RELATIVE_COMPRESSION_RESULTS_DISPLAY).getValue(),
                    new Argument<?>[]{new BidiArgument<>(new StringLiteral("RC_TEST_RESULTS").getValue(),
                            (GuardedValue<?>) rcTestVariable)});
            currScreen = screen;
            rcResultsScreen.setValue(screen);
            AuthorLogUtil.resetSnapshot(rcImpl.getApplication()); // this is to clear author log data
            AuthorLogUtil.appClearCurrentStatus(rcImpl.getApplication()); // this is to clear the status data
            runLatchParallelExecutor(1, rcResultsScreen, new GuardedValue<?>[]{});
        } catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error("doResultsScreen failed", e);
            logAuthorErrorLogSnapshot("doResultsScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(rcImpl.getApplication(), "Failed to load Results screen: " + e);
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

    private void logAuthorErrorLogSnapshot(String expMessage, Exception exp) {
        try {
            AuthorLogUtil.createAuthorErrorLogSnapshot(rcImpl.getComplexToolApplication().getApplication(), expMessage, exp);
        } catch (ComplexToolException e) {
            LOG.error("RC: unable to get complex tool application", e);
        }

    }
}
