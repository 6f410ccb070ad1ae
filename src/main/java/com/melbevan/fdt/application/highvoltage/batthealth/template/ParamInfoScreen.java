/*
 * Opens the HVBatteryHealthParamInfo screen, with no data argument, on its own named thread, and
 * keeps that thread blocked while the screen runs. showScreen starts the thread at most once per
 * instance, run logs and calls doParamInfoScreen, and waitForThread lets a caller join it. Errors
 * from opening or running the screen are written to the logger and the author log instead of being
 * thrown.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamInfoScreen extends Common implements Runnable {

    
      
    private HighVoltageBattHealthprogrammingImpl hvBattHealthImpl;
   
    private static final String BATT_HEALTH_DISPLAY  = "HVBatteryHealthParamInfo";  
    /**
     * Null until the first showScreen. After that it stays set, so later calls start no second
     * thread, even once the first has ended.
     */
    private Thread thread = null;
    private static final transient Logger LOG = LoggerFactory.getLogger(ResultScreen.class);
    private static final String DISPLAY_THREAD_NAME = "HVBHParamInfo-Display";
    

    public ParamInfoScreen(HighVoltageBattHealthprogrammingImpl hvBattHealthImpl) {
        this.hvBattHealthImpl = hvBattHealthImpl;
    }

    @Override
    public void run(){
        try{
            LOG.info("Call doParamInfoScreen");
            AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Call High Voltage BH doParamInfoScreen..");
            doParamInfoScreen();
        }
        catch (FordEtisRuntimeException | InterruptedException e){
            LOG.error("doParamInfoScreen failed", e);
        }

    }

    
    protected void doParamInfoScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {

        LOG.info("Doing High Voltage BH ParamInfoScreen..");
        AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Doing High Voltage BH ParamInfoScreen..");

        ScreenReference screenReference = new ScreenReference();
        try {
            Screen screen = hvBattHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(BATT_HEALTH_DISPLAY).getValue());
            screenReference.setValue(screen);
            // Runs the opened screen through Common's latch executor with a count of one, so this
            // thread blocks here until the screen run returns.
            runLatchParallelExecutor(1, screenReference);

        } catch (InterruptedException | FordEtisRuntimeException e) {

            LOG.error("doParamInfoScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "doParamInfoScreen failed " + e.getMessage());

        }

    }
    
    public void showScreen() {
        LOG.info("Start HV Battery Health param info screen..");
        AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(),
                "Starting HV Battery Health param info screen..");
        if (thread == null) {
         
            LOG.info("Creating thread for HV Battery Health param info ");

            thread = new Thread(this, DISPLAY_THREAD_NAME);
            thread.start();
            
        }
    }
    
    public void waitForThread(){
        if (thread != null) {
            try {
                // Blocks the caller until the display thread ends; before showScreen it returns at
                // once. On interrupt it logs and returns, even though the thread may still be
                // running.
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted");
            }
        }
    }
    public Thread getThread(){
        return thread;
    }
 

}
