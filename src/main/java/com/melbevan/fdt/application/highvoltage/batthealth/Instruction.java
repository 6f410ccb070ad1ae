/*
 * Opens one named screen on a background thread. showScreen starts at most one thread per
 * instance, and that thread's run calls doInstructionScreen. doInstructionScreen opens the screen
 * through the impl's complex tool application and passes it to the inherited
 * runLatchParallelExecutor with a count of 1. waitForThread lets a caller block until that work
 * ends.
 */
package com.melbevan.fdt.application.highvoltage.batthealth;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Instruction extends Common implements Runnable{
    
    /**
     * The screen name passed to openScreen, first wrapped in a StringLiteral and read back with
     * getValue.
     */
    private static final String HIGH_VOLTAGE_BATT_HEALTH_PROGRAMMING_INSTRUCTION = "highVoltageBattHealthProgrammingInputScreen";
    private static final Logger LOG = LoggerFactory.getLogger(Instruction.class);
    /**
     * Null until the first showScreen call and never reset afterwards, so one instance opens the
     * screen at most once.
     */
    private Thread thread = null;
    private HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogrammingImpl;

    public Instruction(HighVoltageBattHealthprogrammingImpl highVoltageBattHealthprogrammingImpl) {
        this.highVoltageBattHealthprogrammingImpl = highVoltageBattHealthprogrammingImpl;
    }

    public void showScreen() {
        LOG.info("Starting Instruction Screen...");
        AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(), "Starting Instruction Screen...");
        // Log entries are written on every call, but a thread starts only on the first call.
        if (thread == null) {
            LOG.debug("Creating  Instruction Screen thread...");
            thread = new Thread(this);
            thread.setName("HVBH-Instruction-ShowScreen");
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }
    
    public void waitForThread()  {
        // Returns at once when showScreen was never called. If the wait is interrupted, the
        // interruption is logged and the method returns without waiting further.
        if(thread!= null){
            try {
                thread.join(); 
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    @Override
    public void run() {   
        // The framework exception and InterruptedException are logged here, and the thread then
        // ends.
        try {
            LOG.info("Call doInstructionScreen");
            AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(), "Call doInstructionScreen..");
            doInstructionScreen();
        } catch (FordEtisRuntimeException | InterruptedException e) {
            LOG.error("doInstructionScreen failed", e);
        }
    }
    
    protected void doInstructionScreen() throws ResourceException, FordEtisRuntimeException,
    InterruptedException {
        LOG.info("Doing Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(), "Doing Instruction Screen..");
        final ScreenReference inputScreen = new ScreenReference();
        try {
            final Screen screen = highVoltageBattHealthprogrammingImpl.getComplexToolApplication().openScreen(
                    new StringLiteral(HIGH_VOLTAGE_BATT_HEALTH_PROGRAMMING_INSTRUCTION).getValue());
            inputScreen.setValue(screen);
            // The count of 1 matches the single screen reference passed with it.
            runLatchParallelExecutor(1, inputScreen);
        } catch (FordEtisRuntimeException e) {
            // Failures of this type while opening or running the screen are handled here and
            // logged along with their cause.
            LOG.error("doInstructionScreen failed" , e);
            AuthorLogUtil.createAuthorLogInfo(highVoltageBattHealthprogrammingImpl.getApplication(), "Instruction screen failed "+e.getCause());
        }
    }
}
