/*
 * Selects the diagnostic signals for a power balance test on one module, groups them into
 * rapid-rate packets and runs the test session. processModule is the entry point. It picks the
 * first matching module, reads the packet limits and derives the cylinder count from the firing
 * order. It then builds candidate signals with setSignals and filters and ranks them with one of
 * three final-list methods, chosen by the address index value. runModule then makes the vehicle
 * checks and, when packets exist, calls createSession, which starts a processor thread that fills
 * a shared data buffer shown by ResultsDisplay until its thread ends. The cylinder count and final
 * signal list are fields set by processModule and read later by createSession.
 */
package com.melbevan.fdt.application.powerbalance.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.powerbalance.PowerBalanceImpl;
import com.melbevan.fdt.application.powerbalance.ResultsDisplay;
import com.melbevan.fdt.application.powerbalance.common.PBParameterSelectValue;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.powerbalance.PBDataBuffer;
import com.melbevan.fdt.hmi.powerbalance.PBScreenConfiguration;
import com.melbevan.fdt.hmi.powerbalance.PowerBalanceApplicationView;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.stream.Stream;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.exception.VehicleServiceException;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This <class>SystemSelect</class> class is responsible for managing the selection criteria for the
 * selected system/module and its request packet.
 *
 */
public class SystemSelect extends ModuleFramePackaging {

    /**
     * Logging instance.
     */
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);

    /**
     * PowerBalance instance.
     */
    private final PowerBalanceImpl powerBalance;

    /**
     * Signals final list.
     */
    private final List<Signal> allSignals = new ArrayList<>();

    /** Number of Cylinders. */
    private int numOfCylndr;

    /**
     * ProcessPowerBalanceSignals class instance.
     */
    private ProcessPowerBalanceSignals processPBSignals;

    /**
     * ProcessNewPbSignals class instance.
     */
    private ProcessNewPbSignals processNewPBSignals;

    /**
     * PIP counter / sync counter PID.
     */
    static final int PIP_CTR_SYNC_CTR = 0x311;

    /**
     * SYNC CTR PID.
     */
    static final int SYNC_CTR = 0x311;

    /**
     * HFPIP Delta PID.
     */
    static final int HFDLTA = 0x31E;

    /**
     * HFPIP PID.
     */
    static final int HFPIP = 0x30A;

    /**
     * AC request PID used without the 2229 index.
     */
    static final int AC_REQ_WITHOUT_2229 = 0x99B;

    /**
     * AC request PID for five cylinders with the 2229 index.
     */
    static final int AC_REQ_WITH_5CYLD_2229 = 0x99B;

    /**
     * PID for PIP.
     */
    static final int SYNC = 0x9CD;

    /**
     * PID for PIP High.
     */
    static final int PIP_HIGH = 0x9CD;

    /**
     * AC request PID with the 2229 index.
     */
    static final int AC_REQ_WITH_2229 = 0x9801;

    /**
     * Address Index value for 2229 string.
     */
    static final String ADD_IDX_2229 = "2229";

    /**
     * Address Index value for 2291 string.
     */
    static final String ADD_IDX_2291 = "2291";

    /**
     * Address Index value for 2293 string.
     */
    static final String ADD_IDX_2293 = "2293";

    /**
     * Address Index value for 229 string.
     */
    static final String ADD_IDX_229 = "229";

    /**
     * PBParameterSelectValue instance.
     */
    private PBParameterSelectValue pbParameterSelectValue;

    /**
     * ResultsDisplay instance.
     */
    private ResultsDisplay resultsDisplay;

    /**
     * BusyScreen instance.
     */
    private BusyScreen busyScreen = null;

    /**
     * PID for cylinder deactivation.
     */
    static final int DEACYL = 0x122;


    /**
     * Sets the power balance field before building the busy screen, because createbusyScreen reads
     * that field to get the complex tool application; the superclass receives the same instance.
     */
    public SystemSelect( final PowerBalanceImpl powerBalanceImpl ) {
        super(powerBalanceImpl);
        this.powerBalance = powerBalanceImpl;
        this.busyScreen = this.createbusyScreen();
    }

    /**
     * Method responsible for get PBParameterSelectValue instance.
     *
     * @return the PBParameterSelectValue.
     */
    public PBParameterSelectValue getPBParameterSelectValue() {
        // Created on first call and then reused, so every caller gets the same instance bound to
        // this selector.
        if (this.pbParameterSelectValue == null) {
            this.pbParameterSelectValue = new PBParameterSelectValue(this);
        }
        return this.pbParameterSelectValue;
    }

    public PowerBalanceImpl getPowerBalance() {
        return this.powerBalance;
    }

    /**
     * Runs the pre-test checks and then the session; processModule calls it after the packets are
     * built. The checks are skipped on a simulated connection, in test mode, or when the system
     * property disable.vin.cc is true.
     */
    public void runModule() throws VehicleServiceException,
            ComplexToolException, FdtCommsException {

        AuthorLogUtil.createAuthorLogInfo(this.powerBalance.getApplication(), "Power Balance : Inside RunModule Method");

        if ((!Common.checkFakeConnection())
                && (!this.powerBalance.isTest())
                && (!Boolean.parseBoolean(System.getProperty("disable.vin.cc", "false")))) {
            // The reading only decides, inside checkIfOTANRC, whether the stored negative response
            // flag is consulted before the KSM check.
            boolean rpmCorrect = this.powerBalance.readRPMvalue(true);

            boolean isOTANRC = this.checkIfOTANRC(rpmCorrect);
            // On a negative response both stored flags are reset so a later run starts clear, all
            // activity is stopped, and no session is created.
            if (isOTANRC) {
                this.powerBalance.setOtaNegResponse(false);
                this.powerBalance.getKsmService().setOtaNegResponse(false);
                this.powerBalance.getComplexToolApplication().stopAll();
                return;
            }

            // Reached only when the KSM check passed; an exit during the DTC popup throws and so
            // also prevents the session.
            checkForDtcs();
        }

        // A session is opened only when processModule produced at least one packet and the run is
        // not a test; with an empty final signal list nothing starts.
        if ((this.powerBalance.getRapidRatePackets() != null) && (this.powerBalance.getRapidRatePackets().size() > 0)
                && (!this.powerBalance.isTest())) {
            this.createSession();
        }
    }

    /**
     * Method to check for DTCs.
     * @throws FdtCommsException Exception during communication.
     */
    private void checkForDtcs() throws FdtCommsException {
        // When DTCs are found, a DTCCHECK result with the DTC|CMP block is recorded before the
        // popup is shown, so the feedback exists whatever the user chooses.
        if (this.powerBalance.checkForDTCsPCM()) {
            this.powerBalance.getFeedbackInstance().createTestResultInstance("DTCCHECK");
            this.powerBalance.getFeedbackInstance().addorAppendDataBlock("DTC|CMP", true);
            this.powerBalance.getFeedbackInstance().finishDataBlock();

            this.powerBalance.getHookupHelper().showPopupHookupScreen("PB_RC_DTC_popup");

            // Exiting the popup stops the application, closes the device connection and throws,
            // which ends runModule and processModule; any other choice lets the test continue.
            if (this.powerBalance.getHookupHelper().isHookupExit()) {
                this.powerBalance.getComplexToolApplication().stopAll();
                this.powerBalance.getComplexToolApplication().closeDeviceConnection();
                throw new FdtCommsException("Complex tool applciation is null");
            }
        }
    }

    /**
     * Method to check the RPM if it is negative response.
     * @param rpmCorrect boolean value of rpm correct or not.
     * @return true if the OTA has NRC status.
     * @throws FdtCommsException exception for communicaiton.
     */
    private boolean checkIfOTANRC(boolean rpmCorrect) throws FdtCommsException {
        boolean isOTANRC = false;

        // The stored negative response flag is only consulted when the RPM reading was not
        // correct; a correct reading goes straight to the KSM check.
        if (!rpmCorrect) {
            isOTANRC = this.powerBalance.isOtaNegResponse();
            if (isOTANRC) {
                return true;
            }
        }

        // False is returned only when the KSM check passes. When it fails, a negative response
        // flag on the KSM service turns the result into true, and otherwise the failure becomes an
        // exception.
        boolean check = this.powerBalance.checkKSM();
        if (!check) {
            isOTANRC = this.powerBalance.getKsmService().isOtaNegResponse();
            if (isOTANRC) {
                return true;
            }
            throw new FdtCommsException("Complex tool application got closed : Either engine is off or device is not connected.");
        }
        return false;
    }

    /**
     * Builds the signal selection for the module at the stored address and then calls runModule,
     * unless it returns early on a missing firing order or an exception escapes.
     */
    public void processModule() throws VehicleServiceException, ComplexToolException, FdtCommsException {
        AuthorLogUtil.createAuthorLogInfo(this.powerBalance.getApplication(), "Process Power Balance application Module");

        final List<Integer> addressList = new ArrayList<>();
        addressList.add(this.powerBalance.getModuleAddress());

        final List<Module> modules = this.powerBalance.getModulesAndSystems().getModules(addressList);
        for (final Module module : modules) {
            // Only a module whose node address is 0x7E0 is processed, and the break at the end
            // stops after the first one; if none matches, nothing is selected and runModule still
            // runs.
            if (module.getNodeAddress() != 0x7E0) {
                continue;
            }
            AuthorLogUtil.createAuthorLogInfo(this.powerBalance.getApplication(),
                "Power Balance : Process Module : " + module.getAcronym());
            // Defaults of 0x10 packets and 0x7 bytes per packet stay in use when no MdxHelper is
            // returned; a resolution failure is rethrown as a VehicleServiceException.
            long maxActivePeriodicIds = 0x10;
            long maxPeriodicIdSize = 0x7;

            try {
                final MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), this.powerBalance.getApplication());
                if (mdxHelper != null) {
                    maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                    maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                }
            } catch (MdxResolutionException e) {
                LOG.error("Cannot retrieve the CommandInvoker or MdxHelper");
                throw new VehicleServiceException("Cannot retrieve the CommandInvoker or MdxHelper", e);
            }

            // The module and its node address are recorded on the shared power balance object
            // before the firing order check, so they stay recorded even if processing stops there.
            this.powerBalance.getSelectedModules().add(module);

            this.powerBalance.getRapidRateNodeAdds().add(module.getNodeAddress());

            final String cylFiringOrdrAll = this.powerBalance.getFiringOrder();

            // Stop processing when the firing order is missing.
            if (null == cylFiringOrdrAll) {
                LOG.error("Firing Order is empty");
                AuthorLogUtil.createAuthorLogInfo(this.powerBalance.getApplication(),
                    "Firing Order is empty.");
                return;
            }
            // The cylinder count is the number of comma-separated entries, e.g. "1,3,4,2" gives 4.
            // It must be set before setSignals, which reads it to choose the four-cylinder signal
            // set.
            final String[] cylFiringOrdr = cylFiringOrdrAll.split(",");
            this.numOfCylndr = cylFiringOrdr.length;

            final List<SignalDetails> signalDetailsList = new ArrayList<>();
            final List<Signal> signals = setSignals(module);

            for (final Signal signal : signals) {
                signalDetailsList.add(new SignalDetails(signal));
            }

            List<SignalDetails> finalSignals= null;

            // Index 2293 in any case uses the new DID ranking, 2229 the diesel ranking with the
            // count passed as text, and every other value, null included, the non-diesel ranking.
            if ((this.powerBalance.getAddIdxVal() != null) && (ADD_IDX_2293.equalsIgnoreCase(this.powerBalance.getAddIdxVal()))) {
                LOG.info("Use new PB DIDs");
                finalSignals = this.createFinalListOfSignalsForNewDids(signalDetailsList, this.numOfCylndr);
            } else if ((this.powerBalance.getAddIdxVal() != null) && (ADD_IDX_2229.equalsIgnoreCase(this.powerBalance.getAddIdxVal()))) {
                finalSignals = this.createFinalListOfSignalsForDiesel(signalDetailsList, String.valueOf(this.numOfCylndr));
            } else {
                finalSignals = this.createFinalListOfSignalsForNonDiesel(signalDetailsList, this.powerBalance.getAddIdxVal());
            }

            // The packet list is cleared and refilled, and allSignals is rebuilt from only the
            // ranked signals, so a repeated call replaces the earlier selection rather than adding
            // to it.
            this.powerBalance.getRapidRatePackets().clear();
            this.powerBalance.getRapidRatePackets().addAll(
                this.doModuleFramePackaging(finalSignals, maxPeriodicIdSize, maxActivePeriodicIds));
            this.allSignals.clear();
            for (final SignalDetails signalDetails : finalSignals) {
                this.allSignals.add(signalDetails.getSignal());
            }
            LOG.info("Selected AddIdx value : " + this.powerBalance.getAddIdxVal() + " Firing Order : "
                + Arrays.toString(cylFiringOrdr));
            LOG.info("Disable fuel mass: " + this.powerBalance.getfuelMassVal() + " Disable Injector Control: "
                + this.powerBalance.getInjControlVal());
            break;
        }
        this.runModule();
    }

    /**
     * Method responsible to create a session.
     *
     * @throws FdtCommsException Exception on creating a session.
     */
    public void createSession() throws FdtCommsException {
        LOG.info("Create Session");
        this.powerBalance.getFeedbackInstance().startTest("PB");

        // This comparison is case-sensitive, so only exactly "2293" takes the packet-specifying
        // session path.
        if (!ADD_IDX_2293.equals(this.powerBalance.getAddIdxVal())) {
            this.powerBalance.createCommsSession();
        } else {
            this.powerBalance.createCommsSessionSpecifyPacket();
        }

        // The stream comes from the session just created, so a comms session must exist before
        // this point.
        final Stream stream = this.powerBalance.getSession().createStream();
        final StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

        // Uses the cylinder count set by processModule; the same configuration supplies the index
        // to the processor and the layout to the display.
        final PBScreenConfiguration pbScreenConfiguration = this.powerBalance.createScreenConfiguration(this.numOfCylndr);

        // The processor is built for each session with the current stream and screen
        // configuration. A processor from an earlier session has buffer position 0 cleared first.
        if (this.processPBSignals != null) {
            this.clearValues(0);
        }
        // The processor reads allSignals through the stream; its data buffer is taken here and
        // shared with the power balance object and the display.
        this.processPBSignals = new ProcessPowerBalanceSignals(this.powerBalance,
            this.allSignals, streamVariable, pbScreenConfiguration.getAddIdx(), this.numOfCylndr);
        final PBDataBuffer pbDataBuffer = this.processPBSignals.getPBDataBuffer();

        // The processor thread is started and the buffer published even when starting the comms
        // session failed; only a DiagnosticServerException as the last error makes the start
        // button visible again.
        final boolean success = this.powerBalance.startCommsSession();

        // Start Up the PB Data Processor Thread
        this.processPBSignals.start();
        this.powerBalance.setPBDataBuffer(pbDataBuffer);

        if (!success) {
            if (this.powerBalance.getComplexToolApplication().getLastException() instanceof DiagnosticServerException) {
                PowerBalanceApplicationView.getSingleton().setStartButtonVisible(true);
            }
        }

        // Start Up the Screen Display
        this.resultsDisplay = new ResultsDisplay(this.powerBalance, pbDataBuffer, pbScreenConfiguration);
        // waitForThread blocks until the display's thread ends, and only then is the processor
        // stopped, so the processor runs for as long as the screen is shown.
        this.resultsDisplay.showScreen();
        this.resultsDisplay.waitForThread();
        this.processPBSignals.stop();
    }

    /**
     * Method responsible for Results display.
     *
     * @return ResultsDisplay.
     */
    public ResultsDisplay getResultsDisplay() {
        return this.resultsDisplay;
    }

    /**
     * Returns the field itself, not a copy, so callers see the same list that the next
     * processModule call clears and refills.
     */
    public List<Signal> getFinalSignals() {
        return this.allSignals;
    }

    /**
     * Method responsible for create busy screen instance.
     *
     * @return the instance of BusyScreen.
     */
    public BusyScreen createbusyScreen() {
        // Builds a new busy screen on every call; the constructor keeps the one it creates in a
        // field.
        BusyScreen busyScreen = null;
        final HmiComplexToolApplication pbApp = this.powerBalance.getComplexToolApplication();
        busyScreen = new BusyScreen(pbApp);
        return busyScreen;
    }

    /**
     * Clearing values in Processors.
     * @param bufferPosition
     *            - Buffer Position to perform clear operation
     */
    public void clearValues(final int bufferPosition) {
        // The processor field is null until createSession has run, so this must only be called
        // after a session was created; the true flag is passed through to the processor.
        this.processPBSignals.clearValues(bufferPosition, true);
    }

    /**
     * Method responsible for setup PowerBalance signals based on address index and Cylinders
     *
     * @param module
     *            The instance of Module.
     * @return List of Signals
     */
    public List<Signal> setSignals(final Module module) {

        // All ten parameters go into one set, and that same set instance is given to every signal
        // built below.
        final Parameter paramValue1 = new Parameter("RC_FIRING_ORDER", "String", "G1926255~EXIT");
        final Parameter paramValue2 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_1ST", "String",
                "G1869312~CONTINUE~EXIT");
        final Parameter paramValue3 = new Parameter("PB_RC_DTC_popup", "String",
                "G1891556~EXIT");
        final Parameter paramValue4 = new Parameter("FIRING_ORDER", "String", "1,3,4,2");
        final Parameter paramValue5 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_2ND", "String",
                "G1869316~RETRY~EXIT");
        final Parameter paramValue6 = new Parameter("PowBalIntro", "String", "G1851137");
        final Parameter paramValue7 = new Parameter("PB_INDEX", "String", ADD_IDX_2291);
        final Parameter paramValue8 = new Parameter("PB_RC_Verify_VIN", "String",
                "G1891550~CONTINUE~EXIT");
        final Parameter paramValue9 = new Parameter("PB_RC_Verify_VIN", "String",
                "G1891550~CONTINUE~EXIT");
        final Parameter paramValue10 = new Parameter("TOOL_ENABLE", "String", "true");

        final Set<Parameter> parameter = new HashSet<>();
        parameter.add(paramValue1);
        parameter.add(paramValue2);
        parameter.add(paramValue3);
        parameter.add(paramValue4);
        parameter.add(paramValue5);
        parameter.add(paramValue6);
        parameter.add(paramValue7);
        parameter.add(paramValue8);
        parameter.add(paramValue9);
        parameter.add(paramValue10);

        final List<Signal> signalList = new ArrayList<>();

        // Three signal sets are possible. Index 2293 with at most four cylinders and the system
        // property pb.newFourCyl true gives six signals, and index 2293 otherwise gives ten,
        // covering cylinders 1 to 8. Any other index gives the four PIP-based signals, preceded by
        // a deactivation signal when supported. The count read here is the one processModule set
        // just before.
        if (ADD_IDX_2293.equalsIgnoreCase(this.powerBalance.getAddIdxVal())
            && (this.numOfCylndr <= 4) && Boolean.parseBoolean(System.getProperty("pb.newFourCyl", "false"))) {
            LOG.info("new PB V.1 add signal");
            final Signal pbStat = new Signal(0x1397D, 0x1A4, "ENG_CYC_CTR", 0, 6,
                "GGDS", module, parameter, "Engine Cycle Counter - Increments When A New Set Of Data Is Available", null);
            final Signal pbCylFourCylOne = new Signal(0x19B5F, 0x210, "PB_DOWN_1", 0, 15,
                "GGDS", module, parameter, "PB_DOWN_1", null);
            final Signal pbCylFourCylTwo = new Signal(0x19B62, 0x211, "PB_DOWN_2", 0, 15,
                "GGDS", module, parameter, "PB_DOWN_2", null);
            final Signal pbCylFourCylThree = new Signal(0x19B66, 0x212, "PB_DOWN_3", 0, 15,
                "GGDS", module, parameter, "PB_DOWN_3", null);
            final Signal pybCylFourCylFour = new Signal(0x13981, 0x213, "PB_CYL_4", 0, 15,
                "GGDS", module, parameter, "PB_DOWN_4", null);
            final Signal pipCtr = new Signal(0x19B60, PIP_CTR_SYNC_CTR, "PIP_CTR", 0, 7,
                "GGDS", module, parameter, "PIP Counter", null);
            signalList.add(pbStat);
            signalList.add(pbCylFourCylOne);
            signalList.add(pbCylFourCylTwo);
            signalList.add(pbCylFourCylThree);
            signalList.add(pybCylFourCylFour);
            signalList.add(pipCtr);
        } else if (ADD_IDX_2293.equalsIgnoreCase(this.powerBalance.getAddIdxVal())) {
            LOG.info("OG new PB V.0 add signal");
            final Signal pbStat = new Signal(0x1397D, 0x1A4, "ENG_CYC_CTR", 0, 6,
                "GGDS", module, parameter, "Engine Cycle Counter - Increments When A New Set Of Data Is Available", null);
            final Signal pbCylOne = new Signal(0x1397E, 0x19C, "PB_CYL_1", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 1", null);
            final Signal pbCylTwo = new Signal(0x1397F, 0x1A0, "PB_CYL_2", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 2", null);
            final Signal pbCylThree = new Signal(0x13980, 0x1A3, "PB_CYL_3", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 3", null);
            final Signal pybCylFour = new Signal(0x13981, 0x19D, "PB_CYL_4", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 4", null);
            final Signal pbCylFive = new Signal(0x13982, 0x19F, "PB_CYL_5", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 5", null);
            final Signal pbCylSix = new Signal(0x13983, 0x1A6, "PB_CYL_6", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 6", null);
            final Signal pbCylSeven = new Signal(0x13984, 0x1A1, "PB_CYL_7", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 7", null);
            final Signal pybCylEight = new Signal(0x13985, 0x1A5, "PB_CYL_8", 0, 15,
                "GGDS", module, parameter, "PB Cylinder 8", null);
            final Signal pipCtr = new Signal(0x42E, PIP_CTR_SYNC_CTR, "PIP_CTR", 0, 7,
                "GGDS", module, parameter, "PIP Counter", null);
            signalList.add(pbStat);
            signalList.add(pbCylOne);
            signalList.add(pbCylTwo);
            signalList.add(pbCylThree);
            signalList.add(pybCylFour);
            signalList.add(pbCylFive);
            signalList.add(pbCylSix);
            signalList.add(pbCylSeven);
            signalList.add(pybCylEight);
            signalList.add(pipCtr);
        } else {
            final Signal hfPip = new Signal(0x42C, HFPIP, "HFPIP", 0, 15,
                "GGDS", module, parameter, "Half PIP", null);
            final Signal pipCtr = new Signal(0x42E, PIP_CTR_SYNC_CTR, "PIP_CTR", 0, 7,
                "GGDS", module, parameter, "PIP Counter", null);
            final Signal pipHigh = new Signal(0x5A2, PIP_HIGH, "PIP_HIGH", 2, 2,
                "GGDS", module, parameter, "PIP State is High", null);
            final Signal hfPipDelta = new Signal(0x38F, HFDLTA, "HFDELTA", 0, 15,
                "GGDS", module, parameter, "Half PIP Delta", null);
            // The deactivation signal is added only when the power balance object reports support;
            // the non-diesel ranking applies the same test again before keeping it.
            if (this.powerBalance.isCylDeActSupport()) {
                final Signal cylDeAct = new Signal(0x1136E, DEACYL, "CYL_1_DEACT_CMD", 0, 0,
                        "GGDS", module, parameter, "Cylinder 1 Is Commanded To Deactivate", "null");
                signalList.add(cylDeAct);
            }
            signalList.add(hfPip);
            signalList.add(pipCtr);
            signalList.add(pipHigh);
            signalList.add(hfPipDelta);
        }
        return signalList;
    }

    /**
     * Method for creation of the Final List Of Signals For new PowerBalance DIDS.
     *
     * @param signalDetailsList
     *            - Signal details.
     * @param cylinderVal
     *            - Number of cylinder value.
     * @return - List of signal details for final packet proparation.
     */
    public List<SignalDetails> createFinalListOfSignalsForNewDids(final List<SignalDetails> signalDetailsList,
                final Integer cylinderVal) {
        final List<SignalDetails> finalSignalList = new ArrayList<>();
        Signal backupSignal = null;

        // The v1 ranking needs both at most four cylinders and the pb.newFourCyl property, the
        // same test setSignals uses to build the v1 signal set, so both must read the same count
        // and property.
        if ((cylinderVal <= 4) && Boolean.parseBoolean(System.getProperty("pb.newFourCyl", "false"))) {
            LOG.info("PB rr logic v1");
            for (final SignalDetails signalDetails : signalDetailsList) {
                int position = -1;
                // Each kept signal gets packet position 100 minus its rank, so the cycle counter
                // at rank 0 gets 100 and the fourth cylinder 96; a signal that matches no case
                // keeps rank -1 and is dropped.
                if ((signalDetails.getSignal().getName() == 0x1A4) && ("ENG_CYC_CTR".equals(signalDetails.getSignal().getSignalId()))) {
                    position = 0;
                } else if (signalDetails.getSignal().getName() == 0x210) {// PB_DOWN_1
                    position = 1;
                } else if (signalDetails.getSignal().getName() == 0x211) {// PB_DOWN_2
                    position = 2;
                } else if (signalDetails.getSignal().getName() == 0x212) {// PB_DOWN_3
                    position = 3;
                } else if ((cylinderVal >= 4) && (signalDetails.getSignal().getName() == 0x213)) {// PB_DOWN_4
                    position = 4;
                }
                if (position > -1) {
                    signalDetails.setSignalPacketPosition(100 - position);
                    finalSignalList.add(signalDetails);
                }
            }
        } else {
            LOG.info("PB rr logic v0");
            for (final SignalDetails signalDetails : signalDetailsList) {
                int position = -1;
                if ((signalDetails.getSignal().getName() == 0x1A4) && ("ENG_CYC_CTR".equals(signalDetails.getSignal().getSignalId()))) {
                    position = 0;
                    // The cycle counter is remembered so that an eight-cylinder engine can receive
                    // a second copy of it below.
                    backupSignal = signalDetails.getSignal();
                } else if (signalDetails.getSignal().getName() == 0x19C) { // PB_CYL_1
                    position = 1;
                } else if (signalDetails.getSignal().getName() == 0x1A0) { // PB_CYL_2
                    position = 2;
                } else if (signalDetails.getSignal().getName() == 0x1A3) {
                    position = 3;
                } else if ((cylinderVal >= 4) && (signalDetails.getSignal().getName() == 0x19D)) { // PB_CYL_4
                    position = 4;
                } else if ((cylinderVal >= 5) && (signalDetails.getSignal().getName() == 0x19F)) { // PB_CYL_5
                    position = 5;
                } else if ((cylinderVal >= 6) && (signalDetails.getSignal().getName() == 0x1A6)) { // PB_CYL_6
                    position = 6;
                } else if ((cylinderVal >= 7) && (signalDetails.getSignal().getName() == 0x311)) { // PIP_CTR
                    position = 7;
                } else if ((cylinderVal >= 7) && (signalDetails.getSignal().getName() == 0x1A1)) { // PB_CYL_7
                    position = 9;
                } else if ((cylinderVal >= 8) && (signalDetails.getSignal().getName() == 0x1A5)) { // PB_CYL_8
                    position = 10;
                }
                if (position > -1) {
                    signalDetails.setSignalPacketPosition(100 - position);
                    finalSignalList.add(signalDetails);
                }
            }
            // For eight cylinders a new SignalDetails around the cycle counter is added at
            // position 92, so positions run from 100 to 90 with the counter present twice. For six
            // cylinders the list instead ends at 94 and the 0x311 signal is not kept.
            if (cylinderVal == 8) {
                final SignalDetails signalDetailsTemp = new SignalDetails(backupSignal);
                signalDetailsTemp.setSignalPacketPosition(92);
                finalSignalList.add(signalDetailsTemp);
            }
        }
        return finalSignalList;
    }


    /**
     * Method for creation of the Final List Of Signals For Diesel.
     *
     * @param signalDetailsList
     *            - Signal Details.
     * @param cylinderVal
     *            - Number of cylinder.
     * @return List of signal details.
     */
    List<SignalDetails> createFinalListOfSignalsForDiesel(final List<SignalDetails> signalDetailsList,
            final String cylinderVal) {
        final List<SignalDetails> finalSignalList = new ArrayList<>();

        // The count arrives as text, so the tests compare with "4" and "5". Four cylinders rank
        // HFPIP first and any other count HFDLTA; SYNC_CTR shares the PIP counter value, so the
        // PIP counter takes rank 1 either way. E.g. six cylinders: HFDELTA gets 100 and PIP_CTR
        // 99, while HFPIP and PIP_HIGH are dropped.
        for (final SignalDetails signalDetails : signalDetailsList) {
            int position = -1;
            if (("4".equalsIgnoreCase(cylinderVal)) && (signalDetails.getSignal().getName() == HFPIP)) { // HFPIP
                position = 0;
            } else if ((!"4".equalsIgnoreCase(cylinderVal)) && (signalDetails.getSignal().getName() == HFDLTA)) {
                position = 0;
            } else if (signalDetails.getSignal().getName() == SYNC_CTR) { // SYNC_CTR
                position = 1;
            } else if (("5".equalsIgnoreCase(cylinderVal)) && (signalDetails.getSignal().getName() == AC_REQ_WITHOUT_2229)) {
                position = 2;
            } else if ((!"5".equalsIgnoreCase(cylinderVal)) && (signalDetails.getSignal().getName() == AC_REQ_WITH_2229)) {
                position = 2;
            }

            if (position > -1) {
                signalDetails.setSignalPacketPosition(100 - position);
                finalSignalList.add(signalDetails);
            }
        }
        return finalSignalList;
    }

    /**
     * Method for creation of the Final List Of Signals For non Diesel.
     *
     * @param signalDetailsList
     *            - Signal details.
     * @param selectedAddIdxVal
     *            - Selected Address index Value.
     * @return - List of signal details for final packet proparation.
     */
    List<SignalDetails> createFinalListOfSignalsForNonDiesel(final List<SignalDetails> signalDetailsList,
            final String selectedAddIdxVal) {
        final List<SignalDetails> finalSignalList = new ArrayList<>();

        // Rank 0 depends on the index: 2291 keeps HFPIP and 229 keeps HFDLTA, while any other
        // index, null included, keeps neither. The other ranks do not depend on the index. E.g.
        // with 2291: HFPIP 100, PIP_CTR 99, PIP_HIGH 98 and, when supported, the deactivation
        // signal 96; HFDELTA is dropped.
        for (final SignalDetails signalDetails : signalDetailsList) {
            int position = -1;
            if ((ADD_IDX_2291.equals(selectedAddIdxVal)) && (signalDetails.getSignal().getName() == HFPIP)) {
                position = 0;
            } else if (ADD_IDX_229.equals(selectedAddIdxVal) && (signalDetails.getSignal().getName() == HFDLTA)) {
                position = 0;
            } else if (signalDetails.getSignal().getName() == SYNC_CTR) {
                position = 1;
            } else if ((signalDetails.getSignal().getName() == SYNC) && ("PIP_HIGH".equals(signalDetails.getSignal().getSignalId()))) {
                position = 2;
            } else if (signalDetails.getSignal().getName() == AC_REQ_WITHOUT_2229) {
                position = 3;
            } else if ((signalDetails.getSignal().getName() == DEACYL) && this.powerBalance.isCylDeActSupport()) {
                position = 4;
            }
            if (position > -1) {
                signalDetails.setSignalPacketPosition(100 - position);
                finalSignalList.add(signalDetails);
            }
        }

        return finalSignalList;
    }

    /**
     * Returns the ProcessPowerBalanceSignals instance.
     * @return the ProcessPowerBalanceSignals instance
     */
    public ProcessPowerBalanceSignals getPBsignals() {
        // Null until createSession has run; afterwards it is the processor from the most recent
        // session, which is already stopped once that session's display thread has ended.
        return this.processPBSignals;
    }
}
