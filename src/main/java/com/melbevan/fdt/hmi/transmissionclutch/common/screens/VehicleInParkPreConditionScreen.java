/*
 * Shows the vehicle-in-park precondition screen on its own HmiThread. showScreen starts the thread
 * once, and run calls doVehicleInParkPreConditionScreen. That method opens the variant's screen
 * through the injected leak-test implementation and passes it to the inherited
 * runLatchParallelExecutor. Callers can block on waitForThread, interrupt the thread with
 * closeScreen, and drop the implementation with clearObjects. The screen name and the thread name
 * are both chosen from the strategy's variant while the object is built.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.screens;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.transmissionclutch.common.ITransmissionClutchLeakTestAbstractImpl;
import com.melbevan.fdt.hmi.transmissionclutch.common.strategy.DetermineTransmissionClutchExecStrategy;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VehicleInParkPreConditionScreen Class
 *
 */
public class VehicleInParkPreConditionScreen extends Common implements Runnable {
    
    
    /**
     * Resolved when the screen is made, from the baton owner at that moment; the
     * 10R60 variant opens its own screen and every other variant opens the default one.
     */
    private final String VEHICLE_INPARK_PRECONDITION_SCREEN = DetermineTransmissionClutchExecStrategy
            .getStrategy()
            .getVariant()
            .equals("10R60") ? "VehicleInParkPreConditionScreen10R60"
                             : "VehicleInParkPreConditionScreen";
    
    private static final Logger LOG = LoggerFactory.getLogger(VehicleInParkPreConditionScreen.class);
    /**
     * Stays null until the first showScreen and is never reset, so a finished thread is not
     * replaced and the same instance cannot show the screen again.
     */
    private HmiThread thread = null;
    /**
     * Supplies the application used for author logging and the tool application that opens the
     * screen; clearObjects sets it to null.
     */
    private ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl;
    
    /**
     * Like the screen name, this is set during field initialisation right after super().
     * getStrategy returns null when there is no baton owner, so a baton owner with an application
     * must exist when this object is built.
     */
    private final String VEHICLEINPARK_THREAD_NAME = DetermineTransmissionClutchExecStrategy.getStrategy()
        .getVariant().equals("10R60") ? "VehicleInPark10R60Thread" : "VehicleInParkThread";
    /**
     * Constructor
     */
    public VehicleInParkPreConditionScreen(ITransmissionClutchLeakTestAbstractImpl transmissionClutchLeakTestImpl) {
        super();
        
        this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;
        
    }
    
    /**
     * showScreen
     */
    public void showScreen() {
        LOG.info("Starting Vehicle InPark Precondition Screen...");
        // Guards against a second start, so later calls only log.
        if (thread == null) {
                    thread = new HmiThread(this, VEHICLEINPARK_THREAD_NAME);
                    thread.start();
        }
    }
    
    /**
     * Returns null before showScreen has been called.
     */
    public Thread getThread(){
    	return thread;
    }
    
    /**
     * closeScreen
     */
    public void closeScreen() {
        // Requires an earlier showScreen, because thread is null until then. An
        // InterruptedException that this causes and that reaches run is logged there.
        thread.interrupt();
    }
    
    /**
     * waitForThread
     * Waits for doVehicleInParkPreConditionScreen to finish
     */
    public void waitForThread() {
        // Returns at once when no thread was started.
        if (thread != null) {
            try {
                // Blocks until run returns. If the waiting caller is interrupted, the interrupt is
                // logged and the method returns without waiting further.
                thread.join();
            } catch (InterruptedException ie) {
                LOG.error("waitForThread was interrupted", ie);
            }
        }
    }
    
    /**
     * run
     * Runs doVehicleInParkPreConditionScreen
     */
    public void run() {
        try {
            LOG.info("Call doVehicleInParkPreConditionScreen");
            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Call doVehicleInParkPreConditionScreen..");
            doVehicleInParkPreConditionScreen();
        } catch (FordEtisRuntimeException | InterruptedException ex) {
            LOG.error("doVehicleInParkPreConditionScreen failed", ex);
        }
    }
    
    /**
     * doVehicleInParkPreConditionScreen
     * Does Vehicle InPark Precondition Screen
     * @throws ResourceException
     * @throws InterruptedException
     */
    protected void doVehicleInParkPreConditionScreen()
                                              throws ResourceException, FordEtisRuntimeException, InterruptedException {
        LOG.info("Doing Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "Doing Vehicle InPark Precondition Screen..");
        // Holder handed to the executor; it is filled only after openScreen succeeds.
        ScreenReference inputScreen = new ScreenReference();
        try {
            // Opens the screen by the name resolved at construction, with an empty argument array.
            Screen screen = transmissionClutchLeakTestImpl.getComplexToolApplication().openScreen(new StringLiteral(VEHICLE_INPARK_PRECONDITION_SCREEN).getValue(), new Argument[] {});
            inputScreen.setValue(screen);
            // Passes the screen to the inherited executor with a count of one and no guarded
            // values. InterruptedException is not caught here and propagates to run.
            runLatchParallelExecutor(1, inputScreen, new GuardedValue[0]);
                
        } catch (FordEtisRuntimeException ex) {
            // Only FordEtisRuntimeException is handled here. It is written to the log and, with
            // its cause, to the author log, and the thread then ends normally.
            LOG.error("doVehicleInParkPreConditionScreen failed", ex);
            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "doVehicleInParkPreConditionScreen failed " + ex.getCause());
        }
    }

    /**
     * run and doVehicleInParkPreConditionScreen both dereference this field, so call clearObjects
     * only after the thread has finished, for example after waitForThread.
     */
    public void clearObjects() {
        transmissionClutchLeakTestImpl=null;
    }


}
