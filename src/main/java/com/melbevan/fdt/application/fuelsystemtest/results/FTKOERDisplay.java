/*
 * Runs the KOER fuel test results screen and the KOER test flow behind it. showScreen starts one
 * display thread. That thread opens the screen with the current leakdown result and data buffer,
 * waits until the KOER intro hookup executor is registered, and starts a second thread for
 * testKoer while it runs the inherited latch executor. testKoer checks the retest flag, the
 * ignition state and the popup's exit flag. populateKOERResults then starts the test, refreshes
 * the view and starts the KOER HMI buffer. The opened screen is kept so close can shut it.
 */
package com.melbevan.fdt.application.fuelsystemtest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.common.EngPullUpRoutine;
import com.melbevan.fdt.application.fuelsystemtest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.fuelsystemtest.select.UpdateFSTSignalValues;
import com.melbevan.fdt.application.fuelsystemtest.util.UtilityFunctions;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.StartKOERHMIBuffer;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.LeakdownResultDataBuffer;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.ui.command.CloseScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTKOERDisplay  extends Common implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(FTKOERDisplay.class);

    private static final String FT_KOER_RESULTS_DISPLAY = "FTFuelTestsKOER";
    private static final String KOER_ERROR_MSG ="doKOERResultsScreen failed";
    /**
     * Cleared only by stopThread; while it is set, showScreen starts no new thread.
     */
    private Thread thread = null;  // display thread

    private FuelSystemTestImpl ftImpl;
    private LeakdownResultDataBuffer frpDataBuffer;
    private FuelPressureLeakdownResult frpResult;
    private EngPullUpRoutine pullUpRoutine;
    private UpdateFSTSignalValues procSignals;
    private FTResultsDisplay ftdisplay;
    private HookupScreenAndPopup hookupPopup;

    private static final String RESULTS_THREAD_NAME = "FuelTest-KOER-Results-Screen";

    /**
     * true if KOER is running
     */
    private boolean koerFlag = false;

    /**
     * populateKOERResults sets the flag to true; apart from this setter, nothing in this class
     * sets it back to false.
     */
    void setKoerFlag(boolean koerFlag) {
        this.koerFlag = koerFlag;
    }

    boolean isKoerFlag() {
        return koerFlag;
    }

    public FTKOERDisplay(FuelSystemTestImpl ftImpl, FuelPressureLeakdownResult frpResult,
            LeakdownResultDataBuffer frpDataBuffer) {
        this.ftImpl = ftImpl;
        this.frpResult = frpResult;
        this.frpDataBuffer = frpDataBuffer;
        // The popup and the results display are read from ftImpl once, here. This instance keeps
        // these references even if ftImpl later holds different ones.
        this.hookupPopup = ftImpl.getHookupPopup();
        this.ftdisplay = ftImpl.getFtdisplay();
    }

    public LeakdownResultDataBuffer getFrpDataBuffer() {
        return frpDataBuffer;
    }

    /**
     * A replacement takes effect the next time the objects are wrapped, in doKOERResultsScreen or
     * populateKOERResults.
     */
    public void setFrpDataBuffer(LeakdownResultDataBuffer frpDataBuffer) {
        this.frpDataBuffer = frpDataBuffer;
    }

    public FuelPressureLeakdownResult getFrpResult() {
        return frpResult;
    }

    public void setFrpResult(FuelPressureLeakdownResult frpResult) {
        this.frpResult = frpResult;
    }

    public void showScreen() {
        // Test mode skips the thread entirely, leaving thread null.
        if (ftImpl.isTest()) {
            return;
        }

        LOG.trace("Inside KOER showscreen()");
        if ((thread == null) ) {
            LOG.trace("Creating KOER Results thread...");
            thread = new Thread(this, RESULTS_THREAD_NAME);
            thread.start();
        }

    }

    public Thread getThread() {
        return thread;
    }

    public void waitForThread() {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // If the waiting caller is interrupted, the display thread is interrupted, not the
                // caller, and the error is logged.
                thread.interrupt();
                LOG.error("waitForThread was interrupted");
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            doKOERResultsScreen();
        } catch (InterruptedException | FdtCommsException  e) {
            LOG.error(KOER_ERROR_MSG, e);
        }
    }

    private void doKOERResultsScreen() throws InterruptedException, FdtCommsException {
        LOG.trace("KOER hookup screen is displyed");

        GuardedValue<FuelPressureLeakdownResult> frpResultValue = new GuardedValue<FuelPressureLeakdownResult>(frpResult);
        GuardedValue<LeakdownResultDataBuffer> frpDataValue = new GuardedValue<LeakdownResultDataBuffer>(frpDataBuffer);
        ScreenReference lpftResultsScreen = new ScreenReference();
        Argument[] argumentArray = null;

        try {
            argumentArray = new Argument[] {
                    new BidiArgument(new StringLiteral("FT_FRP_LEAKDOWN_RESULT").getValue(), frpResultValue),
                    new BidiArgument(new StringLiteral("FT_FRP_DATA_BUFFER").getValue(), frpDataValue)};

            // The screen is stored in the field so close can later pass it to CloseScreen. Until
            // this line runs, that field is null.
            screen = ftImpl.getComplexToolApplication().openScreen(new StringLiteral(FT_KOER_RESULTS_DISPLAY).getValue(),
                    argumentArray);
            lpftResultsScreen.setValue(screen);

            // wait until the KOER intro hookup executor is registered
            while (HookupHmiManager.getInstance().getHookupHmiExecutor("LowPressureFuelTestKOERIntroScreen") == null) {
            }

            // Reached only once the intro hookup executor lookup returns non-null; the loop above
            // polls with no delay. testKoer runs on its own thread so the test flow proceeds while
            // this thread stays in runLatchParallelExecutor. A FdtCommsException from testKoer is
            // logged there.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        testKoer();
                    } catch (FdtCommsException e) {
                        LOG.error("Error: "+e);
                    }
                }
            };
            t.start();

            // Runs with a count of 1 on the opened screen, at the same time as the testKoer
            // thread.
            this.runLatchParallelExecutor(1, lpftResultsScreen);
        }
        catch (InterruptedException | FordEtisRuntimeException e) {
            LOG.error(KOER_ERROR_MSG, e);
        }

    }

    /**
     * @throws FdtCommsException
     */
    void testKoer() throws FdtCommsException {


        // A retest goes straight to populateKOERResults, with no ignition-state or OTA/NRC check.
        if(ftdisplay.isRetestKoer()){
            populateKOERResults();
        }else{
            String currentKeyState = ftImpl.getkeyStateManager().getCurrentIgnitionState();
            // In the OTA/NRC case the method returns before the final line, so hookupContinue
            // keeps its value.
            boolean isOTANRC = ftImpl.checkOTANRC(currentKeyState);

            if (isOTANRC){    // OTA or NRC condition: stop here
                return;
            }

            // Any state other than KOER, compared case-insensitively, skips the test and only
            // clears hookupContinue below.
            if (currentKeyState.equalsIgnoreCase("KOER")){
                LOG.trace("KOER pre-conditions satisfied");
                // Waits while the exit flag stays set and the state stays KOER, then re-enters to
                // read the ignition state again; clearing hookupContinue is left to the nested call.
                if(hookupPopup.isKeyStateExit()) {
                    // Polls every 400 ms. The loop ends when the exit flag clears or the ignition
                    // leaves KOER. The recursive call then reads the state again: if the state is
                    // still KOER and the flag is clear, the test runs; if the key moved to another
                    // state, only hookupContinue is cleared.
                    while (hookupPopup.isKeyStateExit()
                            && ftImpl.getkeyStateManager().getCurrentIgnitionState().equalsIgnoreCase("KOER")) {
                        UtilityFunctions.delayMilliSeconds(400L);
                    }
                    testKoer();
                    return;
                }else {
                    populateKOERResults();
                }
            }
        }
        // Reached after a retest, after populateKOERResults, or when the state is not KOER.
        hookupPopup.setHookupContinue(false);
    }

    protected void populateKOERResults() throws FdtCommsException  {
        LOG.trace("Display KOER results");
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Display KOER results");
        UtilityFunctions.delayMilliSeconds(400L);
        ftImpl.getSessionLogger().logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "Running KOER");
        // koerFlag is set before the start check, so it is true even when the test itself is not
        // started.
        koerFlag = true;
        // The test starts only on a real connection, with the popup's exit flag clear and the
        // shared static isContinue set. isContinue defaults to false, so setContinue(true) must
        // have been called first.
        if(!Common.checkFakeConnection() && !hookupPopup.isKeyStateExit() && isContinue() ) {
            ftdisplay.startKOERTest();
        }

        // Fresh wrappers around the current fields push the latest result and buffer to the view,
        // and the KOER HMI buffer is started after that.
        GuardedValue<FuelPressureLeakdownResult> frpResultValue = new GuardedValue<FuelPressureLeakdownResult>(frpResult);
        GuardedValue<LeakdownResultDataBuffer> frpDataValue = new GuardedValue<LeakdownResultDataBuffer>(frpDataBuffer);
        FuelSystemTestApplicationView.updateDisplayFTKOERScreen(frpResultValue, frpDataValue);
        startKOERHmiBuffer();
    }

    /**
     * Function to invoke command to start KOER HmiBuffer
     */
    public void startKOERHmiBuffer() {
        // Any exception from the command invoker is logged and swallowed, so callers such as
        // populateKOERResults carry on.
        try {
            CommandHelper.getCommandInvoker().invoke(new StartKOERHMIBuffer());
        } catch (Exception e) {
            LOG.error("Could not invoke StartKOERHMIBuffercommand.", e);
        }
    }


    public void close() {
        LOG.info("closing screen");
        try {
            // screen is set only in doKOERResultsScreen, so this closes the screen that the
            // display thread last opened.
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(screen ));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    public void stopThread() {
        if (thread != null) {
            // Only drops the reference: the running thread is neither stopped nor interrupted, and
            // the next showScreen call creates a new display thread.
            thread = null;
        }
    }

    protected static boolean isContinue() {
        return isContinue;
    }
    protected static void setContinue(boolean isContinue) {
        FTKOERDisplay.isContinue = isContinue;
    }
    private Screen  screen;
    /**
     * Static, so one value is shared by all instances of this class.
     */
    private static boolean isContinue;

}
