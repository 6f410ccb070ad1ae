package com.melbevan.fdt.application.fuelsystemtest.results;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.services.common.exceptions.DataDecodingException;
import com.melbevan.etis.runtime.services.common.exceptions.FordEtisRuntimeException;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.fuelsystemtest.FuelSystemTestImpl;
import com.melbevan.fdt.application.fuelsystemtest.common.EngPullUpRoutine;
import com.melbevan.fdt.application.fuelsystemtest.common.HookupScreenAndPopup;
import com.melbevan.fdt.application.fuelsystemtest.select.IOControl;
import com.melbevan.fdt.application.fuelsystemtest.select.TestParameters;
import com.melbevan.fdt.application.fuelsystemtest.select.UpdateFSTSignalValues;
import com.melbevan.fdt.application.fuelsystemtest.simulation.FuelSystemTestSimulator;
import com.melbevan.fdt.application.fuelsystemtest.util.FuelTestLogData;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.core.HmiThread;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.widgets.DisplayUtils;
import com.melbevan.fdt.hmi.fuelsystemtest.FuelSystemTestApplicationView;
import com.melbevan.fdt.hmi.fuelsystemtest.commands.PumpOnCommand;
import com.melbevan.fdt.hmi.fuelsystemtest.common.FuelPressureLeakdownResult;
import com.melbevan.fdt.hmi.fuelsystemtest.common.MeasurePressure;
import com.melbevan.fdt.hmi.fuelsystemtest.common.RIFTestResults;
import com.melbevan.fdt.hmi.tools.signalprovider.SignalProvider;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.services.session.feedback.model_.idsfeedback.idstools.FPLDEnumType;
import com.melbevan.otx.services.user.config.SignalId;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Signal;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for displaying and managing the objects on the displayed results screen.
 * 
 * Includes logic for the KOEO, KOER and RIF.
 */
public class FTResultsDisplay {
    /** local logger. */
    private static final Logger LOG = LoggerFactory.getLogger(FTResultsDisplay.class);
    /** Pointer to FST instance. */
    private FuelSystemTestImpl ftImpl;
    /** Signals being processed for KOEO. */
    private UpdateFSTSignalValues processSignals;
    /** Signals being processed for KOER. */
    private UpdateFSTSignalValues processSignalsRetest;
    /** Engine pullup routine to be used in hybrids. */
    private EngPullUpRoutine pullUpRoutine;
    /** Class for performing IOControls. */
    private IOControl ioControl;
    /** Object that stores information about the fuel leakdown test. */
    private FuelPressureLeakdownResult koeoFuelPressureLeakdownResult;
    /** Object for keeping the KOER FRP values. */
    private FuelPressureLeakdownResult koerFuelPressureLeakdownResult;
    /** Instance of FuelSystemTestSimulator. */
    private FuelSystemTestSimulator simulation;
    /** Stream for fuel system test. */
    private Stream stream;
    /** Stream variable for fuel system test. */
    private StreamVariable streamVariable = null;
    /** Boolean for setting the test finished. */
    private boolean complete = false;
    /** Class that manages the KOER display. */
    private FTKOERDisplay resultsKOERDisplay;
    /** Class that manages the KOEO display. */
    private FTKOEODisplay resultsDisplay;
    /** Class that manages the RIF display. */
    private FTRIFDisplay resultsRIFDisplay;
    /** pointer to the hookup screens. */
    private HookupScreenAndPopup hookupPopup;
    /** Value of how many pids to request during the KOEO test. */
    private int numOfPidsInRequest;
    /** Initialize object for writing data to author logs. */
    private final FuelTestLogData ftLogData;
    /** How many times we have retried the RIF test. */
    private int numberOfRifRetries = 0;
    /** boolean that indicates if either the KOER or RIF tabs have been setup. */
    private boolean isCreated = false;
    /** indicates if user selected to re-test the KOEO. */
    private boolean isRetestKoeo = false;
    /** indicates if user selected to re-test the KOER. */
    private boolean isRetestKoer = false;
    /** indicates when the rif test is being run. */
    private boolean isTestRif = false;
    /** indicates re-test of the rif selected. */
    private boolean isRetestRif = false;
    /** For check retest koeo on failure */
    private boolean retestKoeoOnFailure = false;
    /** For pump on fail-retest */
    private boolean pumpOnFailRetest = false;
    /** class variable for accessing RIF test logic. */
    private RIFTestLogic rifTestLogic;

    private boolean wait = false;

    /**
     * Constructor that initializes class variables.
     * @param ftImpl FST framework
     */
    public FTResultsDisplay(FuelSystemTestImpl ftImpl) {
        // ioControl is not created here; initialSetUp() creates it, so initialSetUp() must run
        // before startKOEOTest() or retestKOEO(). numOfPidsInRequest stays 0 until startKOERTest()
        // runs the down-decrement strategy.
        this.ftImpl = ftImpl;
        simulation = new FuelSystemTestSimulator(ftImpl);
        ftLogData = new FuelTestLogData(ftImpl);
        this.numOfPidsInRequest = 0;
        hookupPopup = new HookupScreenAndPopup(this.ftImpl);
        rifTestLogic = new RIFTestLogic(this.ftImpl);
        // Only the KOEO result object is created up front; the KOER result object is created
        // later, in createKOER(), each time a new KOER screen is built.
        koeoFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
    }

    /**
     * Accessor method to check if the KOEO test is being re-tested.
     * @return true if a KOEO re-test was requested
     */
    public boolean isRetestKoeo() {
        return isRetestKoeo;
    }

    /**
     * Mutator method to indicate if the KOEO test is being re-tested.
     * @param isRetestKoeo true if a KOEO re-test was requested
     */
    private void setRetestKoeo(boolean isRetestKoeo) {
        this.isRetestKoeo = isRetestKoeo;
    }

    /**
     * Accessor method to check if the KOER test is being re-tested.
     * @return true if a KOER re-test was requested
     */
    boolean isRetestKoer() {
        return isRetestKoer;
    }

    /**
     * Mutator method to indicate if the KOER test is being re-tested.
     * @param isRetestKoer true if a KOER re-test was requested
     */
    private void setRetestKoer(boolean isRetestKoer) {
        this.isRetestKoer = isRetestKoer;
    }

    /**
     * Accessor method to check if the RIF test is being re-tested.
     * @return true if a RIF re-test was requested
     */
    public boolean isRetestRif() {
        return isRetestRif;
    }

    /**
     * setter method to indicate if the RIF test is being re-tested.
     * @param isRetestRif true if a RIF re-test was requested
     */
    public void setRetestRif(boolean isRetestRif) {
        this.isRetestRif = isRetestRif;
    }

    /**
     * Mutator method to indicate if the RIF is being tested.
     * @param isTestRif true if a RIF test is in process
     */
    private void setTestRif(boolean isTestRif) {
        this.isTestRif = isTestRif;
    }

    /**
     * Accessor method to indicate if the RIF is being tested.
     * @return isTestRif true if a RIF test is in process
     */
    public boolean isTestRif() {
        return isTestRif;
    }

    /**
     * Method to determine if the KOEO needs to reset after failure
     * @return boolean lets calling class know if it should reset the KOEO
     */
    public boolean isRetestKoeoOnFailure() {
        return retestKoeoOnFailure;
    }

    /**
     * Method to change flag to determine if the KOEO needs to reset after failure
     * @param value true if the KOEO should be reset
     */
    public void setRetestKoeoOnFailure(boolean value) {
        retestKoeoOnFailure = value;
    }

    /**
     * Check if Pump On Failed and Retest is true or not
     * @return retest can be based on true/false
     */
    private boolean isPumpOnFailRetest() {
        return pumpOnFailRetest;
    }

    /**
     * Set Pump On Failed Retest value as per user response
     * @param value retest can be based on true/false
     */
    private void setPumpOnFailRetest(boolean value) {
        pumpOnFailRetest = value;
    }

    /**
     * Method to get if tabs are created.
     * @return true if tab was successfully created
     */
    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Accessor method to find out how many times we have retested the RIF test.
     * @return numberOfRifRetries how many times we have retested the RIF test
     */
    public int getNumberOfRifRetries() {
        return numberOfRifRetries;
    }

    /**
     * Accessor method to set the common variable.
     * @param numberOfRifRetries how many times we have retested the RIF test.
     */
    void setNumberOfRifRetries(int numberOfRifRetries) {
        this.numberOfRifRetries = numberOfRifRetries;
    }

    /**
     * Accessor method to see if the test was completed.
     * @return complete true if the test was completed
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * getter for wait boolean.
     * @return if wait is set or not
     */
    public boolean isWait() {
        return wait;
    }

    /**
     * setter for wait boolean.
     * @param wait to be set or not
     */
    public void setWait(boolean wait) {
        this.wait = wait;
    }

    /**
     * Accessor method to get the results of the LP test.
     * @return fuel leak down test result
     */
    public FuelPressureLeakdownResult getFuelLeakdownPressureResults() {
        return koeoFuelPressureLeakdownResult;
    }

    /**
     * Shows the KOEO results screen, turns the fuel pump on and starts processing the KOEO signals.
     * @throws ComplexToolException
     * @throws FdtCommsException if the fuel pump could not be controlled
     */
    public void startKOEOTest() throws ComplexToolException, FdtCommsException {

        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Start KOEO Test");
        // The signal processor captures the current streamVariable and ioControl, so
        // createSession() and initialSetUp() must have run first. processRetest() keeps that
        // order.
        this.processSignals =
                new UpdateFSTSignalValues(this.ftImpl, this.streamVariable, this.ioControl);

        // Setup frp data buffer
        resultsDisplay = new FTKOEODisplay(this.ftImpl, koeoFuelPressureLeakdownResult, processSignals.getLeakdownResultDataBuffer());
        resultsDisplay.setTest(ftImpl.isTest());

        // Create the KOEO results screen and put it on the display.
        resultsDisplay.showScreen();
        // set the koeo flag
        resultsDisplay.setKoeoFlag(true);

        // Set the value for max down decrement value
        LOG.info("Down decrement value: {}", numOfPidsInRequest);

        // The max DID value is applied before startCommsSession(). On the first KOEO run it is 0,
        // because only startKOERTest() assigns numOfPidsInRequest.
        ftImpl.getSession().getConfiguration().setMaxDid((long) ftImpl.getModuleAddress(), this.numOfPidsInRequest);
        ftImpl.startCommsSession();

        // call comms, trigger the fuel pump to on state
        ioControl.fuelPump(true);

        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "check if pump on or pump off failed");
        // Both failure flags block the test. A pump-off failure left set on this IOControl stops a
        // new KOEO run just as a pump-on failure does.
        if ((!ioControl.isPumpOnFail()) && (!ioControl.isPumpOffFail())) {
            koeoFuelPressureLeakdownResult.setPumpStatus("ON");
            try {
                CommandHelper.getCommandInvoker().invoke(new PumpOnCommand());
            } catch (CommandInvokerException e) {
                LOG.error("PumpOnCommand failed", e);
            }

            // The KOEO buffer is selected before start() so that the first samples land in it
            // rather than in the KOER buffer.
            processSignals.setCurrentDataBufferToKOEO();
            LOG.info("Calling processSignals.start()");
            processSignals.start();
            resultsDisplay.waitForThread();

        } else {
            FdtCommsException ex = new FdtCommsException("Fuel pump failed.");
            AuthorLogUtil.createAuthorErrorLogSnapshot(ftImpl.getApplication(), "Fuel pump failed exception ", ex);
            AuthorLogUtil.storeApplicationError(ftImpl.getApplication(), ex, ApplicationState.APP_ERROR, Severity.HIGH,
                    ApplicationStateSubtype.SERVICE_2F_ERROR);
            // Callers such as processRetest() receive this as an FdtCommsException and rethrow it.
            throw new FdtCommsException("Fuel pump failed.");

        }
    }

    /**
     * Method that performs the initial setup needed for the KOEO test.
     * @throws FdtCommsException 
     */
    public void initialSetUp() throws FdtCommsException {
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Initial Setup");
        // Controllers, rapid-rate packets and node addresses from an earlier run are discarded
        // before the extended session is entered. This stops a retest from reusing them.
        ftImpl.clearSuperModuleControllerMap();
        ftImpl.getModuleControllerMap().clear();
        ftImpl.getRapidRatePackets().clear();
        ftImpl.getRapidRateNodeAdds().clear();
        ftImpl.enterExtendedDiagnosticSession();
        // A new IOControl is created on every call, so each KOEO run checks pump failures on a
        // fresh instance.
        ioControl = new IOControl(this.ftImpl);
    }

    /**
     * Creates the session, sends security access and creates a new stream.
     * @throws FdtCommsException 
     */
    public void createSession() throws FdtCommsException {
        // The session is created and security access sent before the stream is created, so the new
        // stream belongs to this session. Any earlier stream reference is simply overwritten;
        // stopKOEO() and stopKOER() are what clear streams.
        ftImpl.createSessionOnly();
        ftImpl.sendSecurityAccess();
        stream = ftImpl.getSession().createStream();
        streamVariable = new StreamVariable(new StreamWrapper(stream));
    }

    /**
     * Sets up the necessary things to create and display the KOER.
     */
    public void createKOER() {
        ftLogData.logSwitchTest(FPLDEnumType.LAST_SCREEN_LOGGED, "User Switched to KOER");
        LOG.trace("Creating KOER tab");
        setTestRif(false); // Subsequent retest should retest KOER and not begin RIF test
        setRetestRif(false); // already created individual RIF processes to show results while the retest
        // thread is not running
        if (Common.checkFakeConnection()) {
            simulation.koerSimulatedDisplay();
        } else {
            // The if is done in the case that the tab is initially opened and the user presses the test button.
            // Technically the KOER has been created, or if the user presses the retest button.
            // KOER results should not be more than one
            if (cancelExistingKOERThread()) {
                try {
                    resultsKOERDisplay.testKoer();
                } catch (FdtCommsException e) {
                    LOG.error("Error: " + e);
                }
            } else {
                SignalProvider signalProvider = ftImpl.getSignalProvider();
                Signal pvtSignal = null;

                // get signal response for PVT
                if (ftImpl.isPVTMode()) {

                    pvtSignal = signalProvider.getPvtSignal();

                } else {

                    pvtSignal = signalProvider.getFpSignal();
                    if (signalProvider.getFrpGaugeSignal() != null) {
                        pvtSignal = signalProvider.getFrpGaugeSignal();
                    }
                }

                // Populate received object from the signal object for first time KOER execution
                SignalId signalId = new SignalId(pvtSignal.getNodeAddress(), pvtSignal.getName(),
                        pvtSignal.getSignalId(), pvtSignal.getLsb(), pvtSignal.getMsb());

                MeasurePressure measurePressure = new MeasurePressure(signalId, pvtSignal, "", 0.0f, 1030.0f, 10.0f,
                        0.0f, 0.0f);

                // Reinitialize FuelPressureLeakdownResult once again
                koerFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
                koerFuelPressureLeakdownResult.setKoerFRPOriginalFinalPressureReading(null);
                koerFuelPressureLeakdownResult.setMeasurePressure(measurePressure);

                // processSignals must be non-null here. That means a KOEO run must have started
                // since processRetest() last nulled it. startKOERTest() later points this screen
                // at a different buffer.
                resultsKOERDisplay = new FTKOERDisplay(ftImpl, this.koerFuelPressureLeakdownResult,
                        processSignals.getKoerLeakdownResultDataBuffer());
                resultsKOERDisplay.showScreen();
            }
            isCreated = true;
        }
    }

    /**
     * Method that starts the KOER test.
     * 
     * Currently this contains all the setup for the KOER session as well.
     * @throws FdtCommsException 
     */
    public void startKOERTest() throws FdtCommsException {
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Start KOER Test");

        try {
            // make sure we say that we do not have to restart KOER until we get
            // some kind of setting from comms that we have to
            setWait(false);
            setTestRif(false); // Subsequent retest should retest KOER and not begin RIF test
            setRetestRif(false); // already created individual RIF processes to show results while the retest thread is not running
            // clear out the packets and data for KOER test
            ftImpl.getRapidRatePackets().clear();
            ftImpl.getRapidRateNodeAdds().clear();
            // These two functions clear out all the data for the rapid rate
            // they are called here to return the communications handling data to a stable state
            // to allow a retest on the KOER results if the KOEO test had failed
            ftImpl.processSingleRateModule();

            // The KOEO flag is cleared so that getKOEO() reports false while KOER runs.
            if ((resultsDisplay != null) && (resultsDisplay.isKoeoFlag())) {
                resultsDisplay.setKoeoFlag(false);
            }
            // store current modulecontroller object before down decrement strategy to ensure that KOER uses same module
            // controller
            ModuleController moduleController = ftImpl.getModuleController(ftImpl.getModuleAddress());
            // This result is kept in the field, so the next startKOEOTest() also uses it.
            numOfPidsInRequest = ftImpl.performDownDecrementStrategy(moduleController);
            try {
                // A fixed 2000 ms pause comes between the down-decrement strategy and the session
                // change. If the pause is interrupted, this is only logged and the steps go on.
                TimeUnit.MILLISECONDS.sleep(2000);
            } catch (InterruptedException e) {
                LOG.error("exception " + e);
            }
            // The same controller captured before the strategy is returned to the default session
            // before a new session and stream are created.
            moduleController.enterDiagnosticSession(SessionName.DEFAULT, false);
            ftImpl.createSessionOnly();

            // Set the value for max down decrement value
            if (numOfPidsInRequest != 0) {
                LOG.trace("Down decrement value: {}", numOfPidsInRequest);
                ftImpl.getSession().getConfiguration().setMaxDid((long) ftImpl.getModuleAddress(), this.numOfPidsInRequest);
            }
            stream = ftImpl.getSession().createStream();
            streamVariable = new StreamVariable(new StreamWrapper(stream));

        } catch (FdtCommsException e1) {
            LOG.trace("exception" + e1);
            // After a comms failure, a KOER retest runs only if the KOER key-state request fails
            // or the retest-popup failure is flagged.
            if (!ftImpl.getkeyStateManager().ignitionStateRequest("KOER")
                    || ftImpl.getCheckFailures().getFaliureState("FST_POPUP_RETEST")) {
                AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Retest KOER Begin");
                retestKOER();
            }

        }
        // The KOER signals are only set up when a stream exists.
        if (streamVariable != null) {
            // KOER has its own IOControl, so the KOEO instance and its pump failure flags are left
            // untouched.
            IOControl ioKOERControl = new IOControl(this.ftImpl);

            LOG.trace("Session in ftImpl: " + ftImpl.getSession());
            this.processSignalsRetest =
                    new UpdateFSTSignalValues(this.ftImpl, this.streamVariable, ioKOERControl);
            // resultsKOERDisplay must already exist, meaning createKOER() has run.
            this.processSignalsRetest.setKOER(this.resultsKOERDisplay.isKoerFlag());

            this.processSignalsRetest.setCurrentDataBufferToKOER();
            LOG.info("Start comms for KOER");
            AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Start comms for KOER");
            ftImpl.startCommsSession();
            // In test mode the signal thread is not started.
            if (!ftImpl.isTest()) {
                processSignalsRetest.start();
            }
            // On hybrids the engine pull-up routine is sent and tester present is started after
            // it. A failure is only logged and the KOER test continues.
            if (ftImpl.isHybridMode()) {
                try {
                    LOG.info("Sending koer pullup routine");
                    EngPullUpRoutine pullUpRoutine = new EngPullUpRoutine(ftImpl);
                    pullUpRoutine.sendRoutine();
                    ftImpl.startTesterPresent();
                    LOG.info("KOER pullup sent");
                } catch (FdtCommsException e) {
                    LOG.error("Error sending engine pullup routine", e);
                }
            }
            // The screen is re-pointed to the buffer of the new signal processor, replacing the
            // one set in createKOER().
            resultsKOERDisplay.setFrpDataBuffer(this.processSignalsRetest.getKoerLeakdownResultDataBuffer());
            // The KOER screen receives the KOER result object built in createKOER().
            resultsKOERDisplay.setFrpResult(this.koerFuelPressureLeakdownResult);

        }
    }

    /**
     * Sets up the necessary things to create and display the RIF.
     */
    public void createRIF() {
        LOG.trace("Creating RIF tab");
        if (Common.checkFakeConnection()) {
            simulation.rifSimulatedDisplay();
        } else {
            // An existing RIF screen thread is reused rather than a second RIF screen being
            // opened.
            if (existingRIFThread()) {
                resultsRIFDisplay.testRif();
            } else {
                resultsRIFDisplay = new FTRIFDisplay(ftImpl);
                resultsRIFDisplay.showScreen();
            }
            isCreated = true;
        }
    }

    /**
     * Method that performs the RIF test.
     * @throws VehicleServiceException
     * @throws FdtCommsException
     * @throws ComplexToolException
     * @throws FordEtisRuntimeException
     */
    public void startRIFTest() throws VehicleServiceException, FdtCommsException,
            ComplexToolException, FordEtisRuntimeException {
        // Both test flags are cleared, so getKOER() and getKOEO() report false during RIF. In that
        // state stopTest() and cancelHandler() take the KOEO path.
        if ((resultsKOERDisplay != null) && (resultsKOERDisplay.isKoerFlag())) {
            resultsKOERDisplay.setKoerFlag(false);
        }

        if ((resultsDisplay != null) && (resultsDisplay.isKoeoFlag())) {
            resultsDisplay.setKoeoFlag(false);
        }
        setTestRif(true);
        // The test counts as complete only when the RIF logic reports it.
        this.complete = rifTestLogic.startRIFTest();
    }

    /**
     * Mutator for displaying the final results of the FST Test.
     */
    public void displayFinalResults() {
        TestParameters testParameters = ftImpl.getTestParameters();
        // The firing order is split on commas without trimming. For example, "1,3,4,2" gives four
        // cylinder entries, while "1, 3" keeps the space in the second entry.
        String[] cylFiringOrdr = testParameters.getFiringOrder().split(",");
        rifTestLogic.sendDummyResultsToHMI(cylFiringOrdr, true);
    }

    /**
     * Stops the operations associated with KOEO test.
     * 
     * stream-clear the stream if it exists then set to null
     * Stops processSignals and kicks out of tight while loop
     */
    public void stopKOEO() {
        if (Common.checkFakeConnection()) {
            if (simulation != null) {
                simulation.stopKOEOSimulation();
            }
        } else {
            // The hookup flow is told to stop before comms are torn down.
            hookupPopup.setHookupContinue(false);
            // Stop the check signals thread
            LOG.info("Stopping KOEO Test");
            try {
                // A failure to stop tester present is logged, and the rest of the shutdown still
                // runs.
                ftImpl.stopTesterPresent();
            } catch (FdtCommsException e) {
                LOG.error("Could not stop tester present from stopKOEO()", e);
            }
            ftImpl.stopCommsSession();
            // stream and streamVariable are always set together, so streamVariable is non-null
            // whenever stream is. After they are nulled, a new run needs createSession() or
            // startKOERTest() to build a new stream.
            if (stream != null) {
                stream.clear();
                ((StreamWrapper) streamVariable.getValue()).clear();
                stream = null;
                streamVariable = null;
            }
            if (processSignals != null) {
                processSignals.stop();
            }
            // For KOEO, VCMM channels are released only in PVT mode. stopKOER() releases them in
            // every mode.
            if (ftImpl.isPVTMode()) {
                ftImpl.disconnectVCMMChannels();
                ftImpl.clearChannelHandler();
            }
        }
    }

    /**
     * Stops the operations associated with KOER test.
     * 
     * stream-clear the stream if it exists then set to null
     * Stops processSignals and kicks out of tight while loop
     */
    public void stopKOER() {

        if (Common.checkFakeConnection()) {
            if (simulation != null) {
                simulation.stopKOERSimulation();
            }
        } else {
            hookupPopup.setHookupContinue(false);
            // Stop the check signals thread
            LOG.info("Stopping KOER Test");
            AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Stopping KOER Test");
            ftImpl.stopCommsSession();
            if (stream != null) {
                stream.clear();
                stream = null;
                ((StreamWrapper) streamVariable.getValue()).clear();
                streamVariable = null;
            }
            // The KOEO processor is stopped here as well, since it may still be running when KOER
            // is stopped.
            if (this.processSignals != null) {
                processSignals.stop();
            }
            if (this.processSignalsRetest != null) {
                this.processSignalsRetest.stop();
            }
 
            ftImpl.disconnectVCMMChannels();
            ftImpl.clearChannelHandler();
            LOG.trace("Stop comms because user selected STOP");
        }
    }

    /**
     * Stops the operations associated with KOEO test, re-initalizes data, and begins the KOEO test.
     * @throws DataDecodingException 
     * @throws VehicleServiceException 
     */
    public void retestKOEO() throws ComplexToolException, FdtCommsException, DataDecodingException, VehicleServiceException {
        LOG.info("Inside retestKOEO()");
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Inside retestKOEO()");
        // The framework's hookup popup replaces the one created in the constructor.
        hookupPopup = ftImpl.getHookupPopup();
        FTRIFDisplay.setContinue(false);
        setRetestKoeo(true);
        setTestRif(false); // Subsequent retest should retest KOER and not begin RIF test
        setRetestRif(false); // already created individual RIF processes to show results while the retest thread is not
                             // running
        if (!Common.checkFakeConnection()) {
            // In real mode resultsDisplay must exist, so a KOEO test must have been shown before a
            // retest.
            resultsDisplay.setKoeoFlag(true);
        }

        if (resultsKOERDisplay != null && resultsKOERDisplay.isKoerFlag()) {
            resultsKOERDisplay.setKoerFlag(false);
        }

        if (Common.checkFakeConnection()) {
            try {
                stopKOEO();
                ftImpl.processModule();
                // short pause before restarting the simulated display
                Thread.sleep(2000);
                simulation.koeoSimulatedDisplay();
            } catch (ComplexToolException | InterruptedException | FordEtisRuntimeException e) {
                LOG.trace("Failed to restart KOEO" + e);
            }
        } else {
            // The result of the key-state request is not checked here; processRetest() checks
            // ignition and battery.
            ftImpl.getkeyStateManager().ignitionStateRequest("KOEO");
            // After a pump-on failure, stopKOEO() is skipped. The failure flag is cleared so the
            // next run's pump check starts clean. The pump-fail-retest flag is set so that
            // enableKoerRifButton() still creates the tabs.
            if (!ioControl.isPumpOnFail()) {
                stopKOEO();
            } else {
                setPumpOnFailRetest(true);
                ioControl.setPumpOnFail(false);
            }
            processRetest();
        }
    }

    /**
     * Check to see if the battery voltage and ignition status are within normal levels. If not immediately prompt to fix
     * the problem. If they are then proceed with the hookup screens for re-running KOEO.
     */
    void processRetest() throws ComplexToolException, FdtCommsException, DataDecodingException, VehicleServiceException {

        LOG.info("FST - processRetest()");
        // Data from the previous KOEO run is discarded before the run is redone.
        processSignals = null;
        koeoFuelPressureLeakdownResult = new FuelPressureLeakdownResult();
        if (ftImpl.checkIgnitionAndBattery()) {
            try {
                // The order matters: startKOEOTest() uses the ioControl from initialSetUp() and
                // the stream from createSession().
                ftImpl.runModule();
                initialSetUp();
                /*
                 * Calling the create session only method allows for updating the session in ftImpl so this new session
                 * can be placed on the stream for the canfly start comms.
                 */
                createSession();
                startKOEOTest();
            } catch (VehicleServiceException | FdtCommsException | FordEtisRuntimeException | ComplexToolException e) {
                LOG.error("Failed to restart KOEO" + e);
                throw e;
            }
        } else {
            // If ignition or battery is not ready, the hookup screen is shown, and it may call
            // retestKOEO() again.
            showKOEOHookup();
        }
    }

    /**
     * Show the hookup scren required for performing the KOEO test.
     * @throws DataDecodingException 
     * @throws VehicleServiceException 
     */
    private void showKOEOHookup() throws ComplexToolException, FdtCommsException, DataDecodingException, VehicleServiceException {
        // Nothing happens when the screen returns false. On EXIT the screen is shown again
        // recursively, so each repeat adds a call frame.
        if (hookupPopup.showModalHookupScreen("LowPressureFuelTestKOEOIntroRetest", "koeo")) {
            LOG.trace("runModule() call completed, starting KOEO retest");
            if (!ftImpl.getQuit()) {
                LOG.trace("Continue KOEO retest");
                retestKOEO();
            } else {
                LOG.trace("User selected EXIT, do nothing at KOEO retest");
                showKOEOHookup();
            }
        }

    }

    /**
     * Show the hookup scren required for performing the KOER test.
     */
    private void showKOERHookup() {
        // This follows the same pattern as showKOEOHookup(), using the key-state exit flag instead
        // of the quit flag.
        if (hookupPopup.showModalHookupScreen("LowPressureFuelTestKOERIntroScreen", "koer")) {
            if (!hookupPopup.isKeyStateExit()) {
                LOG.trace("Continue KOER retest");
                createKOER();
            } else {
                showKOERHookup();
            }
        }
    }

    /**
     * recall the results display or KOER and display again.
     */
    public void retestKOER() {
        LOG.trace("Inside retestKOERTest()");
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Inside retestKOERTest()");
        setTestRif(false); // Subsequent retest should retest KOER and not begin RIF test
        setRetestRif(false); // already created individual RIF processes to show results while the retest thread is not
                             // running
        hookupPopup = ftImpl.getHookupPopup();
        setRetestKoer(true);

        if ((resultsDisplay != null) && (resultsDisplay.isKoeoFlag())) {
            resultsDisplay.setKoeoFlag(false);
        }
        if (Common.checkFakeConnection()) {
            LOG.trace("Retest KOER in fake mode");
            stopKOER();
            createKOER();
        } else {
            LOG.trace("Retest KOER in real mode");
            // The running KOER is always stopped before a screen is recreated. In real mode, if
            // the engine-running request fails, the hookup screen is shown.
            stopKOER();
            if (ftImpl.getkeyStateManager().ignitionStateRequest("ENGINE_RUNNING")) {
                createKOER();
            } else {
                showKOERHookup();
            }
        }
    }

    /**
     * Checks the status of the test which is currently running.
     * @return true if the test that is running is KOER, false if its KOEO
     */
    public boolean getKOER() {
        // This depends only on the KOER flag. After startRIFTest() clears that flag, it returns
        // false.
        return (resultsKOERDisplay != null && resultsKOERDisplay.isKoerFlag());
    }

    /**
     * Refresh the test based on which test is running.
     */
    public void refresh() {
        try {
            if (!getKOER()) {
                // The work runs on its own thread so the caller is not blocked. The wait flag is
                // set first, and startKOERTest() clears it again.
                HmiThread t = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWait(true);
                        stopKOEO();
                        // syncExec runs disposeTabs() on the display thread and waits for it to
                        // finish, so the old tabs are gone before retestKOEO() runs.
                        DisplayUtils.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                disposeTabs();
                            }
                        });
                        try {
                            retestKOEO();
                        } catch (final DataDecodingException | VehicleServiceException | ComplexToolException | FdtCommsException e) {
                            LOG.error("ErrorEvent : " + e);
                        }
                    }
                }, "Refresh thread");
                t.start();
            } else {
                // The KOER branch does not dispose tabs; retestKOER() reuses an existing KOER
                // screen.
                HmiThread t = new HmiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWait(true);
                        stopKOER();
                        try {
                            retestKOER();
                        } catch (VehicleServiceException e) {
                            LOG.error("ErrorEvent : " + e);
                        }
                        LOG.info("KOER end hmithread run method");
                    }
                }, "Refresh thread");
                t.start();
            }
        } catch (VehicleServiceException e) {
            LOG.error("ErrorEvent : " + e);
        }
    }

    /**
     * recall the results display or RIF and display again.
     */
    public void retestRIF() {
        LOG.trace("Inside retestRIF()");
        AuthorLogUtil.createAuthorLogInfo(ftImpl.getApplication(), "Inside retestRIF()");
        setRetestRif(true);
        if ((resultsDisplay != null) && (resultsDisplay.isKoeoFlag())) {
            resultsDisplay.setKoeoFlag(false);
        }

        if (resultsRIFDisplay != null) {
            try {
                resultsRIFDisplay.checkRifRetestLimit(); // Validates only the retest limit, but not whether there are
                                                         // more cylinders to test
            } catch (ComplexToolException e) {
                LOG.error("retest error: ", e);
                // A retest-limit failure turns this into a non-retest run, but the RIF screen is
                // still created.
                setRetestRif(false);
            }
        }

        if (Common.checkFakeConnection()) {
            LOG.trace("Retest RIF in fake mode");
            try {
                // In simulated mode a new display is processed and then dropped, so the next call
                // builds a fresh one.
                resultsRIFDisplay = new FTRIFDisplay(ftImpl);
                resultsRIFDisplay.processRIFTest();
                resultsRIFDisplay = null;
            } catch (ComplexToolException e) {
                LOG.error("", e);
            }

        } else {
            LOG.trace("Retest RIF in real mode");
            // The key-state request is sent only for a retest. If it fails, the run continues as a
            // non-retest.
            if (isRetestRif() && !ftImpl.getkeyStateManager().ignitionStateRequest("KOEO")) {
                setRetestRif(false);
            }
            createRIF();
        }
    }

    /**
     * Performs operations required to retry the RIF test.
     */
    void retestRIFOnfailure() {
        // In simulated mode there is no running RIF logic to stop.
        if (!Common.checkFakeConnection()) {
            stopRIF();
        }
        retestRIF();
    }

    void stopRIF() {
        setTestRif(false);
        setRetestRif(false);
        hookupPopup.setHookupContinue(false);
        rifTestLogic.shutDown();
    }

    /**
     * Checks to see if there is already an existing KOER results screen thread that hasn't be closed by the user yet.
     * Excess KOER screens cause problems with the logic by reusing the same signal provider for the KOER results.
     * @return true if a KOER results screen thread already exists
     */
    private boolean cancelExistingKOERThread() {
        // This match depends on the thread name given by the KOER display. If that name changes,
        // existing screens stop being reused.
        return (resultsKOERDisplay != null
                && resultsKOERDisplay.getThread() != null
                && resultsKOERDisplay.getThread().getName().equals("FuelTest-KOER-Results-Screen"));
    }

    /**
     * Checks to see if there is already an existing RIF results screen thread that hasn't be closed by the user yet.
     * @return true if a RIF results screen thread already exists
     */
    private boolean existingRIFThread() {
        return (resultsRIFDisplay != null
                && resultsRIFDisplay.getThread() != null
                && resultsRIFDisplay.getThread().getName().equals("FuelTest-RIF-Results-Screen"));
    }

    /**
     * Disposes of the current test window and sends the user back to the beginning of the test.
     */
    public void cancelHandler() {
        if (getKOER()) {
            stopKOER();
            FuelSystemTestApplicationView.stopKOERTest();
        } else {
            stopKOEO();
            FuelSystemTestApplicationView.stopKOEOTest();
        }
    }

    /**
     * Method that stops the test.
     */
    void stopTest() {
        if (getKOER()) {
            stopKOER();
        } else {
            stopKOEO();
        }
    }

    public void enableKoerRifButton() {
        // Tabs are created on the first KOEO run, on a retest after comms loss, or on a retest
        // after a pump-on failure. A plain KOEO retest keeps the existing tabs. Both flags are
        // then cleared, so each one triggers creation once.
        if (!isRetestKoeo() || isRetestKoeoOnFailure() || isPumpOnFailRetest()) { // unless the original koeo is being
                                                                                  // retested don't create tabs
            LOG.info("Call the create KOER and RIF tab");
            // RIF is created before KOER.
            createRIF();
            createKOER();
            setRetestKoeoOnFailure(false);
            setPumpOnFailRetest(false);
        }
    }

    /**
     * Send the communication loss popup to application when exception occurs
     * Return true for success and false for failure
     * Takes settings changed from comms loss popup screen into consideration while retrying
     */
    public boolean sendLPFTCommsResetPopupCommandToApplication(Exception exception) {

        // HandleCommsLoss
        HmiComplexToolApplication hmiComplexApp = ftImpl.getComplexToolApplication();
        if (hmiComplexApp != null) {

            // The exception is stored before PVT handling because handleCommsLossPVT() reads it
            // back.
            hmiComplexApp.saveLastException(exception);

            // Outside PVT mode this method returns false whether the user cancels or retries.
            if (ftImpl.isPVTMode()) {
                return handleCommsLossPVT();
            }

            if (ftImpl.handleDeviceLoss(hmiComplexApp.getLastException()) == DeviceHandlingResponse.CANCEL) {
                cancelHandler();
            } else {
                // The retest flag makes enableKoerRifButton() rebuild the tabs that refresh()
                // disposes in the KOEO path.
                setRetestKoeoOnFailure(true);
                refresh();
            }
        }
        return false;
    }

    /**
     * disposeTabs methods call in different thread for sync exec
     */
    private void disposeTabs() {
        LOG.info("Clearing Threads");
        // Each thread is stopped before its screen closes. Nulling the references makes
        // createKOER() and createRIF() build new screens, and the thread checks report false until
        // they do.
        if (resultsKOERDisplay != null) {
            resultsKOERDisplay.stopThread();
            resultsKOERDisplay.close();
            resultsKOERDisplay = null;

        }
        if (resultsRIFDisplay != null) {
            resultsRIFDisplay.stopThread();
            resultsRIFDisplay.close();
            resultsRIFDisplay = null;
        }
    }

    private boolean handleCommsLossPVT() {
        HmiComplexToolApplication hmiComplexApp = ftImpl.getComplexToolApplication();
        if (hmiComplexApp != null) {
            // If no exception is stored, nothing is done and true is returned.
            if (hmiComplexApp.getLastException() == null) {
                return true;
            }

            ftImpl.showBusyScreen(Translator.getMessage("fuelsystemtest.title"),
                    Translator.getMessage("application.please.wait"));
            DeviceHandlingResponse deviceHandlingResponse = ftImpl.handleDeviceLossDL(hmiComplexApp.getLastException());

            // On cancel the stored exception is cleared and comms and PVT operations are reset
            // before the user is sent on.
            if (deviceHandlingResponse == DeviceHandlingResponse.CANCEL) {
                hmiComplexApp.saveLastException(null);
                ftImpl.resetCommsClean();
                ftImpl.getPvtOperations().reset();

                // if currently in KOER test, we need to show the intro scren since runModule is not in process
                // if currently in KOEO test, the intro screen has already been closed, and we just need to exit
                // the test completely
                if (getKOER()) {
                    showKOERHookup();
                } else {
                    FuelSystemTestApplicationView.stopKOEOTest();
                    ftImpl.closeBusyScreen();
                }
                return true;
            }
            ftImpl.closeBusyScreen();
            // This is evaluated before the stored exception is cleared on the next line.
            boolean ret = hmiComplexApp.getDeviceConnectionInformation(hmiComplexApp.getLastException() != null);
            hmiComplexApp.saveLastException(null);
            ftImpl.resetCommsClean();
            ftImpl.getPvtOperations().reset();

            // As in the non-PVT path, the retest flag is set so that tabs are rebuilt after
            // refresh().
            setRetestKoeoOnFailure(true);
            refresh();

            return ret;
        }
        return false;
    }

    /**
     * Recover from bad communications in regard to the PVT. If the PVT was reconnected the
     * test should be able to work the logic for the KOER and RIF depending
     * on what the tab state is for those.
     */
    public void handlePvtReconnect(boolean retry) {

        // Priority order is RIF, then an explicit retry, then KOER. If none applies, nothing is
        // done.
        if (isTestRif) {
            LOG.info("Pvt reconnected. Retesting RIF.");
            stopRIF();
            ftImpl.closeBusyScreen();
            retestRIF();
            // retry when either KOEO OR KOER are selected
        } else if (retry) {
            refresh();
        } else if (getKOER()) {
            retestKOER();
        }
    }

    /**
     * Accessor method to obtain the tested cylinder data.
     */
    RIFTestResults getRifTestResult() {
        return rifTestLogic.getRifTestResult();
    }

    public void contRIFTestERFS() throws ComplexToolException {
        FTRIFDisplay.setContinue(true);
        // resultsRIFDisplay must exist, meaning createRIF() has built it in real mode.
        resultsRIFDisplay.processRIFTest();
    }

    public void contRIFTestMRFS() throws ComplexToolException {
        // Only the continue flag is set; no RIF processing is started here.
        FTRIFDisplay.setContinue(true);
    }

    public void contKOERTest() throws ComplexToolException, FdtCommsException {
        FTKOERDisplay.setContinue(true);
        // resultsKOERDisplay must exist, meaning createKOER() has built it.
        resultsKOERDisplay.populateKOERResults();
    }

    public boolean getKOEO() {
        return (resultsDisplay != null && resultsDisplay.isKoeoFlag());
    }

}
