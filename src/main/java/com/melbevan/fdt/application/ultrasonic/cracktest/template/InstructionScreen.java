/*
 * Shows the UltrasonicInstruction HMI screen on a dedicated worker thread. showScreen starts the
 * thread once, and run calls doInstructionScreen. That method opens the screen through the owning
 * UltrasonicImpl's complex tool application, wraps it in a ScreenReference and passes it to
 * runLatchParallelExecutor with a count of 1. waitForThread lets the caller join the thread.
 * Runtime and interrupt failures are logged, not rethrown, so a waiting caller returns either way.
 */
package com.melbevan.fdt.application.ultrasonic.cracktest.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.ultrasonic.cracktest.UltrasonicImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstructionScreen extends Common implements Runnable
{

    private static final String ULTRASONIC_INSTRUCTION = "UltrasonicInstruction";
    private static final String NO_HMI_SCREEN_MESSAGE = "Requested HMI screen not available, request was for --> ";
    private static final Logger LOG = LoggerFactory.getLogger(InstructionScreen.class);
    /**
     * Stays null until showScreen runs; until then waitForThread returns at once.
     */
    private Thread thread = null;
    private UltrasonicImpl ultrasonicImpl;

    public InstructionScreen(UltrasonicImpl ultrasonicImpl)
    {
        this.ultrasonicImpl = ultrasonicImpl;
    }

    public void showScreen()
    {
        LOG.info("Starting Instruction Screen...");
        AuthorLogUtil.createAuthorLogInfo(ultrasonicImpl.getApplication(), "Starting Instruction Screen...");
        // A second showScreen call on the same instance leaves the running thread alone and starts
        // no other.
        if (thread == null)
        {
            LOG.debug("Creating Instruction Screen thread...");
            thread = new Thread(this);
            thread.setName("UCT-Instruction-ShowScreen");
            thread.start();
        }
    }

    public Thread getThread()
    {
        return thread;
    }

    public void waitForThread()
    {
        if (thread != null)
        {
            try
            {
                // Returns once run has returned, that is, after doInstructionScreen has finished
                // or failed.
                thread.join();
            }
            catch (InterruptedException e)
            {
                // The interrupt is only logged, and the method returns without waiting any
                // further.
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            LOG.info("Call doInstructionScreen");
            AuthorLogUtil.createAuthorLogInfo(ultrasonicImpl.getApplication(), "Call doInstructionScreen..");
            doInstructionScreen();
        }
        catch (FordEtisRuntimeException|InterruptedException e)
        {
            LOG.error("doReturnScreen failed", e);
        }
    }

    protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException
    {
        LOG.info("Doing Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(ultrasonicImpl.getApplication(), "Doing InstructionScreen..");
        ScreenReference ultraInstructionScreen = new ScreenReference();
        // If opening the screen fails, the error goes to both the log and the author log with its
        // cause, and the method returns normally.
        try {
            Screen screen = ultrasonicImpl.getComplexToolApplication().openScreen(new StringLiteral(ULTRASONIC_INSTRUCTION).getValue());
            ultraInstructionScreen.setValue(screen);
            runLatchParallelExecutor(1, ultraInstructionScreen);
        } catch (FordEtisRuntimeException e) {

            LOG.error("doReturnScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(ultrasonicImpl.getApplication(), "doInstructionScreen failed "+e.getCause());
        }
    }
}
