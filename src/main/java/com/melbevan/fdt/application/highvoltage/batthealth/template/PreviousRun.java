/*
 * Opens the HVBattHealthPrevious screen on a named background thread and passes it the HVAllArrays
 * data as a BidiArgument named PREVIOUS_RESULTS. showScreen starts the thread at most once per
 * instance, run logs and calls doPreviousScreen, and closeScreen interrupts the thread. setAllData
 * can replace the data, but doPreviousScreen wraps whatever allData holds when it runs, so a
 * replacement after that point does not reach the open screen.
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

public class PreviousRun extends Common implements Runnable {

    private HighVoltageBattHealthprogrammingImpl hvBattHealthImpl;
    
    private static final String BATT_HEALTH_DISPLAY= "HVBattHealthPrevious";
    private static final String DISPLAY_THREAD_NAME = "HVBHPrevious-Display";
    private Thread thread = null;
    /**
     * This initial instance is replaced by the constructor argument.
     */
    private HVAllArrays allData = new HVAllArrays();
            
    private static final transient Logger LOG = LoggerFactory.getLogger(PreviousRun.class);
    

    
    public PreviousRun(HighVoltageBattHealthprogrammingImpl hvBattHealthImpl, HVAllArrays allArrays) {
        this.hvBattHealthImpl = hvBattHealthImpl;
        this.allData = allArrays;
    }
    public HVAllArrays getAllData() {
        return allData;
    }

    public void setAllData(HVAllArrays allData) {
        this.allData = allData;
    }
    
    public void showScreen(){
        LOG.info("Start Batt Health Previous screen..");
        AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Starting High Voltage Batt Health Previous screen..");
        // Once the thread is created it is never reset, so a second call starts nothing.
        if (thread == null){
            LOG.info("Creating thread for Batt Health Previous");
            thread = new Thread(this, DISPLAY_THREAD_NAME);
            thread.start();
        }
    }
   
    public void closeScreen() {
        // Needs showScreen to have run first, because thread is null until then. The interrupt
        // targets the screen run blocked in runLatchParallelExecutor.
        thread.interrupt();        
    }

    @Override
    public void run(){
        try{

            AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Call High Voltage BH doPreviousScreen..");
            doPreviousScreen();
        }
        catch (FordEtisRuntimeException | InterruptedException e){
            LOG.error("doPreviousScreen failed", e);
        }

    }

    protected void doPreviousScreen() throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing High Voltage BH PreviousScreen..");
        AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "Doing High Voltage BH PreviousScreen..");

        // Wraps the same HVAllArrays reference, so the screen works on the object held in allData
        // at this moment.
        GuardedValue<HVAllArrays> testVariale = new GuardedValue<HVAllArrays>(allData);
        ScreenReference mode9ResultScreen = new ScreenReference();
        try {

            Screen screen = hvBattHealthImpl.getComplexToolApplication().openScreen(new StringLiteral(BATT_HEALTH_DISPLAY).getValue(), new BidiArgument(new StringLiteral("PREVIOUS_RESULTS").getValue(), testVariale));
            mode9ResultScreen.setValue(screen);
            // Blocks this thread while the screen runs, with a latch count of one.
            runLatchParallelExecutor(1, mode9ResultScreen);
           
        } catch (FordEtisRuntimeException e) {

            LOG.error("doPreviousScreen failed", e);
            AuthorLogUtil.createAuthorLogInfo(hvBattHealthImpl.getApplication(), "doPreviousScreen failed " + e.getMessage());
        }

    }

}
