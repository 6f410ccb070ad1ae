/*
 * Runs the vehicle-in-park precondition screen for the transmission clutch circuit leak test on
 * its own background thread. showScreen starts that thread, whose run method logs the step and
 * calls doVehicleInParkPreConditionScreen. That method opens the screen by name through the test's
 * complex tool application, then passes it to runLatchParallelExecutor inherited from Common.
 * Callers can block with waitForThread or interrupt the thread with closeScreen. The thread
 * dereferences the test object, so clearObjects should only follow once the thread has finished.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.template;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.transmissionclutch.circuitleaktest.TransmissionClutchLeakTestImpl;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.otx.resource.exception.ResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleInParkPreConditionScreen extends Common implements Runnable {


    private static final String VEHICLE_INPARK_PRECONDITION_SCREEN = "VehicleInParkPreConditionScreen";

    private static final Logger LOG = LoggerFactory.getLogger(VehicleInParkPreConditionScreen.class);
    private Thread thread = null;
    private TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl;

    private static final String VEHICLEINPARK_THREAD_NAME = "VehicleInParkThread";

    public VehicleInParkPreConditionScreen(TransmissionClutchLeakTestImpl transmissionClutchLeakTestImpl) {
        this.transmissionClutchLeakTestImpl = transmissionClutchLeakTestImpl;

    }

    public void showScreen() {
         LOG.info("Starting Vehicle InPark Precondition Screen...");
         // The null check lets only the first call start a thread. The field is never reset, so
         // later calls just log and reuse the existing thread.
         if (thread == null) {
            thread = new Thread(this, VEHICLEINPARK_THREAD_NAME);
            thread.start();
         }
    }

    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {
        // Call this only after showScreen; until then thread is null.
        thread.interrupt();
    }

    public void waitForThread() {
        if (thread != null) {
            try {
                // Blocks until run returns. If the waiting thread is interrupted, the error is
                // logged and the method returns without waiting any longer.
                thread.join();
            } catch (InterruptedException e) {
                LOG.error("waitForThread was interrupted", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            LOG.info("Call doVehicleInParkPreConditionScreen");
            AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
                    "Call doVehicleInParkPreConditionScreen..");
            doVehicleInParkPreConditionScreen();
        } catch (FordEtisRuntimeException  | InterruptedException e) {
            LOG.error("doVehicleInParkPreConditionScreen failed", e);
        }
    }

    protected void doVehicleInParkPreConditionScreen() throws ResourceException,
            FordEtisRuntimeException, InterruptedException {

        LOG.info("Doing Instruction Screen..");
        AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(),
                "Doing Vehicle InPark Precondition Screen..");
         ScreenReference inputScreen = new ScreenReference();
         try{
             Screen screen =  transmissionClutchLeakTestImpl.getComplexToolApplication().openScreen(
                                                             new StringLiteral(VEHICLE_INPARK_PRECONDITION_SCREEN).getValue(), new Argument[]{});
             inputScreen.setValue(screen);

             // The opened screen is passed with a count of one and an empty GuardedValue array.
             runLatchParallelExecutor(1, inputScreen, new GuardedValue[0]);
            }catch(FordEtisRuntimeException e)
            {
                 // Errors from opening or running the screen are logged here, with their cause
                 // also written to the author log, and are not rethrown.
                 LOG.error("doVehicleInParkPreConditionScreen failed",e);
                 AuthorLogUtil.createAuthorLogInfo(transmissionClutchLeakTestImpl.getApplication(), "doVehicleInParkPreConditionScreen failed " + e.getCause() );
            }
    }

    public void clearObjects(){
           transmissionClutchLeakTestImpl = null;
    }

}
