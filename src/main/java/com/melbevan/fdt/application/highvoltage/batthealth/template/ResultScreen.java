/*
 * Opens the HVBatteryHealthResult screen on a named background thread, handing it the HVAllArrays
 * given at construction as a BidiArgument named HV_BATTERY_HEALTH. That thread stays blocked while
 * the screen runs. showScreen starts the thread at most once per instance, run logs and calls
 * doResultScreen, and callers can join the thread through waitForThread. Errors from opening or
 * running the screen are written to the logger and the author log rather than rethrown.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArrays;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultScreen extends Common implements Runnable {

    
      
    private HighVoltageBattHealthprogrammingImpl hvBattHealthImpl;
   
    private static final String BATT_HEALTH_DISPLAY  = "HVBatteryHealthResult";  
    /**
     * Null until the first showScreen. It is never reset, which is what limits the screen to one
     * run per instance.
     */
    private Thread thread = null;
    private static final transient Logger LOG = LoggerFactory.getLogger(ResultScreen.class);
    /**
     * This initial instance is replaced by the constructor argument.
     */
    private HVAllArrays allData = new HVAllArrays();

    private static final String DISPLAY_THREAD_NAME = "HVBHResults-Display";
    

    public ResultScreen(HighVoltageBattHealthprogrammingImpl hvBattHealthImpl, HVAllArrays allArrays) {
        this.hvBattHealthImpl = hvBattHealthImpl;
        this.allData = allArrays;

    }

    @Override
    public void run(){
        try{
            LOG.info("Call doResultScreen");
            AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Call High Voltage BH doResultScreen..");
            doResultScreen();
        }
        catch (FordEtisRuntimeException | InterruptedException e){
            LOG.error("doResultScreen failed", e);
        }

    }

    
    protected void doResultScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        LOG.info("Doing High Voltage BH ResultScreen..");
        AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Doing High Voltage BH ResultScreen..");
        // Wraps the same HVAllArrays reference, so the screen reads and works on the object passed
        // in at construction.
        GuardedValue<HVAllArrays> testVariale = new GuardedValue<HVAllArrays>(allData);
        ScreenReference mode9ResultScreen = new ScreenReference();
        try {

            Screen screen = hvBattHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(BATT_HEALTH_DISPLAY).getValue(), new BidiArgument(
                new StringLiteral("HV_BATTERY_HEALTH").getValue(), testVariale));
            mode9ResultScreen.setValue(screen);
            // This thread blocks here until the screen run ends, with a latch count of one;
            // waitForThread returns only after this point.
            runLatchParallelExecutor(1, mode9ResultScreen); // Run the screen

        } catch (InterruptedException | FordEtisRuntimeException e) {

            // Both interrupts and runtime errors end the screen run here, so run's own catch sees
            // only what escapes this block.
            LOG.error("doResultsScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "doResultScreen failed " + e.getMessage());

        }

    }
    
    public void showScreen() {
        LOG.info("Start HV Battery Health result screen..");
        AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(),
                "Starting HV Battery Health result screen..");
        // The check and the assignment are not synchronized, so showScreen is meant to be called
        // from one thread.
        if (thread == null) {         
            LOG.info("Creating thread for HV Battery Health results");
            thread = new Thread(this, DISPLAY_THREAD_NAME);
            thread.start();
        }
    }
    
    /**
     * Blocks until the screen run ends, and does nothing before showScreen. An interrupt is logged
     * and the caller's interrupt flag set again.
     */
    public void waitForThread(){
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
                Thread.currentThread().interrupt();
            }
        }
    }
    /**
     * Null until showScreen has run.
     */
    public Thread getThread(){
        return thread;
    }
 

}
