/*
 * Runs the RIF test flow on background threads behind a results screen. showScreen starts one
 * thread, and its run opens the RIF screen bound to a guarded RIFTestResults value. That thread
 * then waits for the RIF intro hookup executor to register and starts a second thread for testRif.
 * testRif checks the ignition state and, with the key on and the engine off, the precondition
 * popups, then calls processRIFTest. Retest and failure paths return through the retry count,
 * which checkRifRetestLimit resets only once the engine can be made to run. The static isContinue
 * flag is shared by every instance and must be true before a live test starts.
 */
package com.melbevan.fdt.application.fuelsystemtest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StringLiteral;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.Screen;
import com.melbevan.etis.runtime.apps.otx.utils.types.hmi.ScreenReference;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.etis.runtime.services.ui.screens.arguments.Argument;
import com.melbevan.etis.runtime.services.ui.screens.arguments.BidiArgument;
import com.melbevan.etis.runtime.services.ui.screens.exceptions.ScreenNotAvailableException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.common.EngPullUpRoutine;
import com.melbevan.fdt.application.fuelsystemtest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.fuelsystemtest.select.TestParameters;
import com.melbevan.fdt.application.fuelsystemtest.simulation.FuelSystemTestSimulator;
import com.melbevan.fdt.application.fuelsystemtest.util.UtilityFunctions;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.PaintCylinderCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.common.InjectorData;
import com.melbevan.fdt.hmi.fuelsystemtest.common.RIFTestResults;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.ui.command.CloseScreen;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Description: Opens the RIF results screen on its own thread and runs the RIF
 * test flow (preconditions, retests and result display) behind it.
 *
 */
public class FTRIFDisplay extends Common implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(FTRIFDisplay.class);

    private static final String FT_RIF_RESULTS_DISPLAY = "FTFuelTestsRIF";
    private EngPullUpRoutine pullUpRoutine;
    /**
     * Set by showScreen and cleared only by stopThread, so repeated showScreen calls on one
     * instance start at most one screen thread while the reference is held.
     */
    private Thread thread = null;
    private FuelSystemTestImpl ftImpl;
    private RIFTestResults rifTestData;
    private FTResultsDisplay ftdisplay;
    /**
     * Copied from ftdisplay.isComplete() by the busy wait in processRIFTest; no code in this class
     * sets it back to false.
     */
    private boolean complete = false;
    private HookupScreenAndPopup hookupPopup;
    private static final String RESULTS_THREAD_NAME = "FuelTest-RIF-Results-Screen";
    /**
     * Number of RIF attempts allowed before checkRifRetestLimit requires the engine to run; read
     * once from the test parameters at construction.
     */
    private int rifRetestLimit;
    private Screen screen;
    /**
     * Static, so a single value gates processRIFTest for every instance; a live test starts only
     * while it is true.
     */
    private static boolean isContinue = false;

    /**
     * Creates the RIF display for the given fuel system test
     * 
     * @param ftImpl the running fuel system test
     */
    public FTRIFDisplay(FuelSystemTestImpl ftImpl) {
        super();
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), " FT RIF Display");
        this.ftImpl = ftImpl;
        // A fresh result holder; doRIFResultsScreen wraps this instance in the screen's
        // bidirectional argument.
        rifTestData = new RIFTestResults();
        ftdisplay = ftImpl.getFtdisplay();
        this.hookupPopup = ftImpl.getHookupPopup();
        TestParameters testParameters = ftImpl.getTestParameters();
        this.rifRetestLimit = testParameters.getRifRetestLimit();
    }

    /**
     * Invokes thread runnable interface
     */
    public void showScreen() {
        // In test mode no screen or thread is created, so run and testRif are not reached through
        // this path.
        if (ftImpl.isTest())
            return;
        LOG.info("Inside RIF showScreen()");
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Inside RIF showScreen()");
        if (thread == null) {
            thread = new Thread(this, RESULTS_THREAD_NAME);
            thread.start();
        }
    }

    public Thread getThread() {
        return thread;
    }

    public void closeScreen() {
    }

    /**
     * Blocks the caller until the screen thread's run returns; an interrupt is logged and the
     * method returns without waiting further.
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
     * Thread runnable
     */
    public void run() {
        // An interrupt ends the thread after logging; ScreenNotAvailableException is handled
        // inside doRIFResultsScreen itself.
        try {
            doRIFResultsScreen();
        } catch (InterruptedException e) {
            LOG.error("doRIFResultsScreen failed", e);
        }
    }

    protected void doRIFResultsScreen() throws InterruptedException {
        LOG.trace("RIF Hookup screen is displayed");
        // The screen receives this guarded wrapper around the RIFTestResults object held when the
        // screen opens.
        GuardedValue<RIFTestResults> rifDataVariable = new GuardedValue<RIFTestResults>(rifTestData);
        ScreenReference ftResultsScreen = new ScreenReference();
        try {
            screen = ftImpl.getComplexToolApplication().openScreen(
                    new StringLiteral(FT_RIF_RESULTS_DISPLAY).getValue(),
                    new Argument[] { new BidiArgument(new StringLiteral("FT_RIF_RESULT").getValue(),
                            rifDataVariable) });
            ftResultsScreen.setValue(screen);

            // Spins with no sleep and no timeout until the hookup manager returns an executor for
            // the RIF intro screen; testRif is started only after that.
            while (HookupHmiManager.getInstance().getHookupHmiExecutor("FuelSystemTestRIFIntroScreen") == null) {
            }
            // testRif runs on its own thread so that this thread can go on into
            // runLatchParallelExecutor with the opened screen reference.
            Thread t = new Thread() {
                @Override
                public void run() {
                    testRif();
                }
            };

            t.start();
            runLatchParallelExecutor(1, ftResultsScreen);
        } catch (ScreenNotAvailableException e) {
            LOG.error("doRIFResultsScreen failed", e);
        }

    }

    /**
     * Closes the screen opened by doRIFResultsScreen through the command invoker; any failure is
     * logged, not thrown.
     */
    public void close() {
        LOG.info("closing screen");
        try {
            CommandHelper.getCommandInvoker().invoke(new CloseScreen(screen));
        } catch (Exception e) {
            LOG.error("Could not invoke CloseScreen command.", e);
        }
    }

    public void testRif() {
        try {
            // A retest request set on the display skips the ignition and precondition checks and
            // goes straight to processRIFTest. The flag is cleared first so that the next call
            // takes the normal path.
            if (ftdisplay.isRetestRif()) {
                ftdisplay.setRetestRif(false);
                processRIFTest();
            } else {
                if (ftImpl.isApplicationStopped()) {
                    return;
                }
                String currentKeyState = ftImpl.getkeyStateManager().getCurrentIgnitionState();
                // When checkOTANRC reports true for the current key state, the attempt ends with
                // no retry.
                boolean isOTANRC = ftImpl.checkOTANRC(currentKeyState);
                if (isOTANRC) {
                    return;
                }
                // Any key state other than KOEO, compared ignoring case, ends testRif without
                // running the test or retrying.
                if (currentKeyState.equalsIgnoreCase("KOEO")) {
                    // isKeyStateExit is checked first, so the precondition popups are skipped once
                    // exit is flagged; otherwise, unless exit is flagged, testRif waits a second and
                    // re-enters itself until the checks pass or the application stops.
                    if (!hookupPopup.isKeyStateExit() && checkRifPrecondition()) {
                        processRIFTest();
                    } else if (!hookupPopup.isKeyStateExit()) {
                        UtilityFunctions.delaySeconds(1);
                        testRif();
                    }

                }
            }
        } catch (ComplexToolException e) {
            // With the quit flag set, for example by processRIFTest, the flow ends: the exclusive
            // view is released, RIF is stopped and all complex tool work is stopped. Without quit,
            // the exception is logged as a warning and testRif restarts from the top.
            if (ftImpl.getQuit()) {
                LOG.error("ComplexToolException : testRif failed..Exiting application", e);
                ftImpl.getFuelAppViewInstance().removeExclusive();
                ftdisplay.stopRIF();
                ftImpl.getComplexToolApplication().stopAll();
                return;
            }
            LOG.warn(e.getMessage());
            testRif();

        }

    }

    /**
     * Check pre condition and ask user opinion to start Pull up routine
     * 
     * @throws ComplexToolException
     */

    private boolean checkRifPrecondition() throws ComplexToolException {
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), " Check RIF Pre Condition");
        LOG.info("ftImpl.isApplicationStopped()" + ftImpl.isApplicationStopped());
        LOG.info("ftImpl.checkComplexToolApplication()" + ftImpl.checkComplexToolApplication());
        // Applicable for PVT only
        if (ftImpl.isPVTMode() && !ftImpl.isApplicationStopped()) {
            // PVT steps run in this order: setup screen 1, the hybrid-only engine pull-up with
            // tester present, setup screen 2, the engine-running request, setup screen 3, stopping
            // tester present, then modal setup screen 4. Each later group is skipped once the
            // application is stopped.
            hookupPopup.pvtHookupScreen("RIF_Setup_1", "rif1");
            if (ftImpl.isHybridMode()) {
                try {
                    LOG.info("Sending pre-rif engine pullup routine HERE");

                    LOG.info("2ftImpl.isApplicationStopped()" + ftImpl.isApplicationStopped());
                    LOG.info("2ftImpl.checkComplexToolApplication()" + ftImpl.checkComplexToolApplication());
                    if (!ftImpl.isApplicationStopped()) {
                        EngPullUpRoutine pullUpRoutine = new EngPullUpRoutine(ftImpl);
                        pullUpRoutine.sendRoutine();
                        ftImpl.startTesterPresent();
                        LOG.info("Pullup sent");
                    }
                } catch (FdtCommsException e) {
                    LOG.error("Error sending engine pullup routine", e);
                    // A comms failure during the pull-up stops the comms session only if the
                    // application has been stopped; otherwise the flow continues to setup screen
                    // 2.
                    if (ftImpl.isApplicationStopped()) {
                        LOG.info("Stop Comms Session");
                        ftImpl.stopCommsSession();
                    }
                }

            }

            if (!ftImpl.isApplicationStopped()) {
                hookupPopup.pvtHookupScreen("RIF_Setup_2", "rif2");
                boolean engineRunning = ftImpl.getkeyStateManager().ignitionStateRequest("ENGINE_RUNNING");
                // If the engine cannot be brought to running, the precondition fails and testRif
                // tries again after a second.
                if (!engineRunning) {
                    return false;
                }
                // Display hookup requirements at engine is running for RIF

                hookupPopup.pvtHookupScreen("RIF_Setup_3", "rif3");
                try {
                    // Tester present, started for the hybrid pull-up, is stopped before the final
                    // modal screen; a failure here is logged and does not block the test.
                    ftImpl.stopTesterPresent();
                } catch (FdtCommsException e) {
                    LOG.error("Error stopping tester present", e);
                }

                hookupPopup.showModalHookupScreen("RIF_Setup_4", "rif4");

            }
        }

        if (!ftImpl.isApplicationStopped()) {
            // && binds tighter than ||, so a fake connection passes on its own, while a real one
            // needs both the KOEO ignition request and the battery charge check to succeed.
            if (Common.checkFakeConnection()
                    || ftImpl.getkeyStateManager().ignitionStateRequest("KOEO")
                    && ftImpl.getCheckStatus().preCondtionsStateRequest("BATTERY_CHARGE")) {
                return true;
            } else {
                LOG.warn("RIF: Precondition not statified");
                return false;
            }

        }
        // Reached once the application is stopped, so a stopped application never passes the
        // precondition.
        return false;
    }

    public void processRIFTest() throws ComplexToolException {
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), " Process RIF Test");
        UtilityFunctions.delaySeconds(1);
        // The live path runs only on a real connection with no key-state exit flagged, and only
        // while isContinue is true. On a fake connection the simulator branch below runs instead,
        // and in any other case nothing happens.
        if (!(Common.checkFakeConnection()) && !hookupPopup.isKeyStateExit()) {
            if (FTRIFDisplay.isContinue()) {
                ftImpl.showBusyScreen(Translator.getMessage("fuelsystemtest.task"), Translator.getMessage("application.please.wait"));

                // The retry count grows before each start attempt, and a failed start adds a
                // second increment in the catch block. One failed attempt therefore counts twice
                // towards rifRetestLimit: from 0, a failed start leaves the count at 2.
                ftdisplay.setNumberOfRifRetries(ftdisplay.getNumberOfRifRetries() + 1);
                try {
                    LOG.info("Start RIF test");
                    ftdisplay.startRIFTest();
                } catch (FdtCommsException | VehicleServiceException | FordEtisRuntimeException |ComplexToolException e1) {
                    ftImpl.closeBusyScreen();
                    // A ComplexToolException from startRIFTest sets quit and is rethrown as a new
                    // exception, so testRif's handler tears the application down instead of
                    // retrying.
                    if (e1 instanceof ComplexToolException) {
                       ftImpl.setQuit(true);
                       throw new ComplexToolException();
                    }
                    LOG.info("catch; Failed to start RIF test ------------", e1);
                    ftdisplay.setNumberOfRifRetries(ftdisplay.getNumberOfRifRetries() + 1);
                    // A true result means the ignition or comms problem was already handled there,
                    // so the retest popup is skipped and the method returns.
                    if (!checkIgnitionStateAndCommsLoss("KOEO")) {
                        // Both branches leave the loop, so its body runs once: a declined popup
                        // quits, and an accepted one checks the limit and asks the display to
                        // retest.
                        while (true) {
                            if (!ftImpl.getCheckFailures().getFaliureState("FST_POPUP_RIF_UNABLE_TO_RUN")) {
                                // user does not want to retest, exit the
                                // application
                                LOG.error("User does not want to retest, exit the application");
                                ftImpl.setQuit(true);
                                throw new ComplexToolException();
                            } else {
                                checkRifRetestLimit();
                                ftdisplay.retestRIF();
                                break;
                            }
                        }

                    }
                    return;
                }
                // Spins with no sleep until the display reports the RIF test complete; if
                // completion never comes, this thread does not move on.
                while (!complete) {
                    complete = ftdisplay.isComplete();
                }
                // Checked after each successful run as well, so reaching the limit here also
                // requires the engine-running request before the count resets.
                checkRifRetestLimit();

                // update rif data variable and display rif
                rifTestData = ftdisplay.getRifTestResult();

                if (!ftImpl.isTest()) {
                    ftdisplay.displayFinalResults();
                }
            }
        }

        else if (Common.checkFakeConnection()) {
            // Simulated results replace rifTestData, and dummy results are sent for the
            // comma-separated firing order before each injector is painted. A failed paint is
            // logged and the loop goes on to the next cylinder.
            FuelSystemTestSimulator rifEngine = new FuelSystemTestSimulator(ftImpl);
            this.rifTestData = rifEngine.setRIFSimulatedData();
            ftImpl.closeBusyScreen();
            TestParameters testParameters = ftImpl.getTestParameters();

            String[] cylFiringOrdr = testParameters.getFiringOrder().split(",");
            RIFTestLogic rifTestLogic = new RIFTestLogic(ftImpl);
            rifTestLogic.sendDummyResultsToHMI(cylFiringOrdr, true);

            for (InjectorData injData : rifTestData.getInjectorData()) {
                try {
                    injData.setCylinderFiringOrder(cylFiringOrdr);
                    injData.setAllCylinderDataObtained(true);
                    CommandHelper.getCommandInvoker().invoke(new PaintCylinderCommand(injData));
                } catch (CommandInvokerException e) {
                    LOG.error("PaintCylinderCommand failed", e);
                }
            }

            LOG.info("Fake rifTestData recieved: " + rifTestData);
        }
    }

    /**
     * Returns true when the failure has been dealt with here and false when the caller should
     * offer a retest. A failed ignition request checks the retest limit unless getRpm returns
     * -400, then returns true.
     */
    public boolean checkIgnitionStateAndCommsLoss(String keyState) throws ComplexToolException {
        LOG.trace("Failed to start RIF test 2");
        if (!ftImpl.getkeyStateManager().ignitionStateRequest(keyState)) {
            if (-400 != ftImpl.getkeyStateManager().getRpm()) {
                checkRifRetestLimit();
            }

            return true;
        }

        // && binds tighter than ||, so the ignition request is made only when the key-state popup
        // was shown. A recovered connection or a disconnected DLC is enough on its own.
        if (ftImpl.getComplexToolApplication().isRecoveredConnection()
                || ftImpl.isDLCDisconnected()
                || ftImpl.getkeyStateManager().isKeyStatePopupShown()
                && ftImpl.getkeyStateManager().ignitionStateRequest(keyState)) {
            checkRifRetestLimit();
            ftdisplay.displayFinalResults();
            return true;
        }

        return false;
    }

    /**
     * Once the retest limit is reached, sends the engine pullup routine for
     * hybrids and requires the engine to be running before resetting the
     * retry count
     * 
     * @throws ComplexToolException
     */

    void checkRifRetestLimit() throws ComplexToolException {
        // With a limit of 3, a count of 3 enters this block; a count of 2 goes straight to
        // releasing the exclusive view.
        if (ftdisplay.getNumberOfRifRetries() >= this.rifRetestLimit) {
            if (ftImpl.isHybridMode()) {
                try {
                    LOG.info("Sending post-rif engine pullup routine");
                    EngPullUpRoutine pullUpRoutine = new EngPullUpRoutine(ftImpl);
                    pullUpRoutine.sendRoutine();
                    ftImpl.startTesterPresent();
                    LOG.info("Pullup sent");
                } catch (FdtCommsException e) {
                    LOG.error("Error sending engine pullup routine", e);
                }
            }
            // If the engine is not running after the limit, the view is released, the results are
            // hidden and the exception propagates to the caller with the count not reset.
            if (!ftImpl.getkeyStateManager().ignitionStateRequest("ENGINE_RUNNING")) {
                ftImpl.getFuelAppViewInstance().removeExclusive();
                FuelSystemTestApplicationView.hideResults();
                throw new ComplexToolException();
            }
            ftdisplay.setNumberOfRifRetries(0);
        }
        // Runs on every path that does not throw, whether or not the limit was reached.
        ftImpl.getFuelAppViewInstance().removeExclusive();
    }

    /**
     * Only drops the reference; a running thread is not interrupted, and the next showScreen
     * starts a new one.
     */
    public void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    protected static boolean isContinue() {
        return isContinue;
    }

    /**
     * A static setter, so it changes the gate for every instance at once.
     */
    protected static void setContinue(boolean isContinue) {
        FTRIFDisplay.isContinue = isContinue;
    }


}
