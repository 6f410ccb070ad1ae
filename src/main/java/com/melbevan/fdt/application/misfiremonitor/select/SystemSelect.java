/*
 * Prepares and runs a misfire monitor session against one engine module. processModule finds the
 * module at the configured address, builds its signal list, filters and orders it by cylinder
 * count, packs it into rapid-rate packets and then calls runModule. runModule does the vehicle
 * checks (RPM, KSM, DTCs, preconditions) unless the connection is simulated, the monitor is in
 * test mode or the disable.vin.cc property is true, and then calls createSession when packets
 * exist. createSession opens the comms stream, starts a ProcessMisfireMonitorSignals processor
 * over the collected signals and shows the results screen. The allSignals list and numOfCylndr
 * count set by processModule are read by createSession, so processModule must run first.
 */
package com.melbevan.fdt.application.misfiremonitor.select;

import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamVariable;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.StreamWrapper;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.services.common.exceptions.DiagnosticServerException;
import com.melbevan.fdt.application.core.Signal.SignalDetails;
import com.melbevan.fdt.application.core.busyscreen.BusyScreen;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.application.misfiremonitor.ResultsDisplay;
import com.melbevan.fdt.application.misfiremonitor.common.MMParameterSelectValue;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.fdt.hmi.misfiremonitor.MMDataBuffer;
import com.melbevan.fdt.hmi.misfiremonitor.MMScreenConfiguration;
import com.melbevan.fdt.hmi.misfiremonitor.MisfireMonitorApplicationView;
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

@SuppressWarnings ("javadoc")
public class SystemSelect extends ModuleFramePackaging {
    private static final Logger LOG = LoggerFactory.getLogger(SystemSelect.class);
    // Owns every vehicle, feedback and UI service used here; the same instance is also passed to
    // the superclass.
    private final MisfireMonitorImpl misfireMonitor;
    // Filled by processModule from the filtered signal list and later handed to the signal
    // processor. It is appended to and never cleared here, so each call of processModule adds its
    // signals to those already held.
    private final List<Signal> allSignals = new ArrayList<>();
    // Count of entries in the firing order string. It decides which cylinder acceleration signals
    // are kept, and it is passed to the signal processor.
    private int numOfCylndr;
    // Created lazily on the first createSession and reused on later calls, so later sessions keep
    // the stream, signals and cylinder count captured on first creation.
    private ProcessMisfireMonitorSignals processMMSignals;

    // MISFIRE_STATUS and MISFIRE_COUNTER hold the same value, so a signal carrying either one
    // matches the MISFIRE_COUNTER test in createFinalListOfSignals.
    static final int MISFIRE_STATUS = 0x03C0;
    static final int MISFIRE_COUNTER = (0x03C0);
    // Identifiers matched against Signal.getName() to pick and order signals; the constructors in
    // setSignals pass the same constants.
    static final int ACC_CYL1 = (0x0382);
    static final int ACC_CYL2 = (0x0388);
    static final int ACC_CYL3 = 906;
    static final int ACC_CYL4 = 907;
    static final int ACC_CYL5 = 908;
    static final int ACC_CYL6 = 920;
    static final int ACC_CYL7 = 921;
    static final int ACC_CYL8 = 922;
    static final int RPM = 0xF40C;
    static final int LOAD = 0xF404;
    static final int PEDAL = 0x032B;

    private MMParameterSelectValue mmParameterSelectValue;
    private ResultsDisplay resultsDisplay;

    public SystemSelect(MisfireMonitorImpl misfireMonitorImpl) {
        super(misfireMonitorImpl);
        misfireMonitor = misfireMonitorImpl;
    }

    // Created on first access and returned as the same instance afterwards.
    public MMParameterSelectValue getmmParameterSelectValue() {
        if (mmParameterSelectValue == null) {
            mmParameterSelectValue = new MMParameterSelectValue();
        }
        return mmParameterSelectValue;
    }

    public MisfireMonitorImpl getMisfireMonitor() {
        return misfireMonitor;
    }

    /**
     * Complex Tool Access & Vehicle Communication
     */
    public void runModule() throws VehicleServiceException, ComplexToolException, FdtCommsException {
        // Both flags start true so the simulated branch, which skips all checks, leaves them in a
        // passing state.
        boolean rpmCorrect = true;
        boolean check = true;
        boolean isOtaNegResponse;

        // A fake connection, test mode or the disable.vin.cc system property (default false) skips
        // every vehicle check and goes straight to the packet test below.
        if (Common.checkFakeConnection() || misfireMonitor.isTest() || Boolean.parseBoolean(System.getProperty("disable.vin.cc", "false"))) {
            // Simulated connection - no modules to check
        } else {
            // A failed RPM read ends the run only when it came with an OTA negative response;
            // otherwise execution goes on to the KSM check.
            rpmCorrect = misfireMonitor.readRPMvalue(true);
            if (!rpmCorrect) {
                isOtaNegResponse = misfireMonitor.isOtaNegResponse();
                if (isOtaNegResponse) {
                    // The flag is cleared on both the monitor and the KSM service before stopping,
                    // so a later run does not see a stale negative response.
                    misfireMonitor.setOtaNegResponse(false);
                    misfireMonitor.getKsmService().setOtaNegResponse(false);
                    misfireMonitor.getComplexToolApplication().stopAll();
                    return;
                }

            }

            // A failed KSM check always stops the application: it returns quietly on an OTA
            // negative response and throws otherwise.
            check = misfireMonitor.checkKSM();
            if (!check) {
                isOtaNegResponse = misfireMonitor.getKsmService().isOtaNegResponse();
                if (isOtaNegResponse) {
                    misfireMonitor.setOtaNegResponse(false);
                    misfireMonitor.getKsmService().setOtaNegResponse(false);
                    misfireMonitor.getComplexToolApplication().stopAll();
                    return;
                }

                misfireMonitor.getComplexToolApplication().stopAll();
                throw (new FdtCommsException("Complex tool applciation is null"));
            }

            // Runs after RPM and KSM pass, and can throw to end the run if the user exits the DTC
            // popup.
            checkForDtcs();

            try {
                // A precondition failure is logged and swallowed, so runModule returns normally
                // without creating a session.
                misfireMonitor.misfirePrecondition();
            }
            catch (FdtCommsException e) {
                LOG.info("Catch throw exception from misfirePrecondition()");
                return; // Information message already logged
            }

        }

        // The session is only created when processModule produced at least one packet and the
        // monitor is not in test mode. With a fake connection outside test mode, a session can
        // still start.
        if ((misfireMonitor.getRapidRatePackets() != null) && (misfireMonitor.getRapidRatePackets().size() > 0) && !misfireMonitor.isTest())
            createSession();
    }

    /**
     * Checks to see if there are any PCM DTCs that may interferre the
     * misfire monitor test.
     *
     * @throws FdtCommsException
     */
    private void checkForDtcs() throws FdtCommsException {
        // Only when PCM DTCs are found is a DTCCHECK result recorded and the popup shown. With no
        // DTCs the method does nothing.
        if (misfireMonitor.checkForDTCsPCM()) {
            // set fileorBuffer to true to write to buffer
            misfireMonitor.getFeedbackInstance().createTestResultInstance("DTCCHECK");
            misfireMonitor.getFeedbackInstance().addorAppendDataBlock("DTC|CMP", true);
            misfireMonitor.getFeedbackInstance().finishDataBlock();
            misfireMonitor.getHookupHelper().showPopupHookupScreen("PB_RC_DTC_popup");

            // Break and exit if user clicks on exit /stop button in the pop up screen
            if (misfireMonitor.getHookupHelper().isHookupExit()) {
                misfireMonitor.getComplexToolApplication().stopAll();
                misfireMonitor.getComplexToolApplication().closeDeviceConnection();
                throw (new FdtCommsException("Complex tool applciation is null"));
            }
        }
    }

    public void processModule() throws VehicleServiceException, ComplexToolException, FdtCommsException {
        LOG.info("Process MisfireMonitor application Module");

        List<Integer> addressList = new ArrayList<>();
        // Only the single module address configured on the monitor is requested.
        addressList.add(misfireMonitor.getModuleAddress());
        List<Module> modules = null;

        // Find the PCM Module
        modules = misfireMonitor.getModulesAndSystems().getModules(addressList); // throws VehicleServiceException
        for (Module module : modules) {
            AuthorLogUtil.createAuthorLogInfo(misfireMonitor.getApplication(), "Misfire Monitor : Process Module : " + module.getAcronym());
            // Only the module with this node address is processed; the break at the end means at
            // most one match is used. If none match, runModule still runs without packets being
            // rebuilt here.
            if (module.getNodeAddress() == 2016) {
                // Default packet limits of 16 periodic IDs of 7 bytes each, replaced by the
                // module's MDX values when a helper is found.
                long maxActivePeriodicIds = 16;
                long maxPeriodicIdSize = 7;

                try {
                    MdxHelper mdxHelper = Common.getMDXHelper(module.getNodeAddress(), misfireMonitor.getApplication());
                    if (mdxHelper != null) {
                        maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                        maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();
                    }
                }

                catch (MdxResolutionException e) {
                    LOG.error("Cannot retrieve the CommandInvoker or MdxHelper");
                    // The MDX lookup failure is rethrown as a VehicleServiceException, so
                    // processModule ends before the module is registered.
                    throw (new VehicleServiceException("Cannot retrieve the CommandInvoker or MdxHelper", e));
                }

                // The module is registered as selected and as a rapid-rate node before the firing
                // order check. An empty firing order therefore still leaves it registered.
                misfireMonitor.getSelectedModules().add(module); // Add the PCM for Misfire Monitor
                misfireMonitor.getRapidRateNodeAdds().add(module.getNodeAddress());
                List<SignalDetails> signalDetailsList = new ArrayList<>();

                List<Signal> signals = setSignals(module);

                for (Signal signal : signals) {
                    signalDetailsList.add(new SignalDetails(signal));
                }

                String cylFiringOrdrAll = misfireMonitor.getFiringOrder();
                if (cylFiringOrdrAll == null) {
                    LOG.error("Firing Order is empty");
                    AuthorLogUtil.createAuthorLogInfo(misfireMonitor.getApplication(), "Firing Order is empty.");
                    // Returns without calling runModule, so no checks or session happen when the
                    // firing order is null.
                    return;
                }

                String[] cylFiringOrdr = cylFiringOrdrAll.split(",");
                // For example, a firing order of "1,3,7,2,6,5,4,8" splits into 8 entries, giving 8
                // cylinders and keeping all eight acceleration signals.
                numOfCylndr = cylFiringOrdr.length; // Number of cylinders is the number of entries in the firing order

                List<SignalDetails> finalSignals = null;
                finalSignals = createFinalListOfSignals(signalDetailsList, numOfCylndr);

                // Split the liest of signals into packets
                misfireMonitor.getRapidRatePackets().clear();
                // Packets are built with the MDX or default limits from above.
                misfireMonitor.getRapidRatePackets().addAll(doModuleFramePackaging(finalSignals, maxPeriodicIdSize, maxActivePeriodicIds));

                for (SignalDetails signalDetails : finalSignals) {
                    allSignals.add(signalDetails.getSignal());
                }

                LOG.info(" Firing Order : " + Arrays.toString(cylFiringOrdr));
                AuthorLogUtil.createAuthorLogInfo(misfireMonitor.getApplication(), " Firing Order : " + Arrays.toString(cylFiringOrdr));
                break;
            }
        }
        runModule();
    }

    // Keeps only the known signals and gives each a packet position of 100 minus its slot. For
    // example, the misfire counter gets 100, RPM 99, load 98, pedal 97 and ACC_CYL1 96, down to
    // ACC_CYL8 at 89. Signals with no slot are dropped.
    public List<SignalDetails> createFinalListOfSignals(List<SignalDetails> signalDetailsList, Integer cylinderVal) {
        List<SignalDetails> finalSignalList = new ArrayList<>();
        for (SignalDetails signalDetails : signalDetailsList) {
            int position = -1;

            // This test is separate from the else-if chain below, so a later match in that chain
            // would overwrite position 0.
            if (signalDetails.getSignal().getName() == MISFIRE_COUNTER) {
                position = 0;
            }

            if (signalDetails.getSignal().getName() == RPM) {
                position = 1;

            } else if (signalDetails.getSignal().getName() == LOAD) {
                position = 2;
            } else if (signalDetails.getSignal().getName() == PEDAL) {
                // The pedal signal is kept only when the monitor reports accelerator pedal
                // percent; otherwise it stays at -1 and is dropped.
                if (misfireMonitor.isAccPedalPercent()) {
                    position = 3;
                }
            } else if (signalDetails.getSignal().getName() == ACC_CYL1) {
                position = 4;
            } else if (signalDetails.getSignal().getName() == ACC_CYL2) {
                position = 5;
            } else if (signalDetails.getSignal().getName() == ACC_CYL3) {
                position = 6;
            } else if (cylinderVal >= 4 && signalDetails.getSignal().getName() == ACC_CYL4) {
                position = 7;
            } else if (cylinderVal >= 5 && signalDetails.getSignal().getName() == ACC_CYL5) {
                position = 8;
            } else if (cylinderVal >= 6 && signalDetails.getSignal().getName() == ACC_CYL6) {
                position = 9;
            } else if (cylinderVal >= 7 && signalDetails.getSignal().getName() == ACC_CYL7) {
                position = 10;
            } else if (cylinderVal >= 8 && signalDetails.getSignal().getName() == ACC_CYL8) {
                position = 11;
            }

            // The kept list preserves input order; only the packet position field carries the
            // ranking.
            if (position > -1) {
                signalDetails.setSignalPacketPosition(100 - position);
                finalSignalList.add(signalDetails);
            }

        }

        return finalSignalList;
    }

    public ResultsDisplay getResultsDisplay() {
        return resultsDisplay;
    }

    public void createSession() throws FdtCommsException {
        LOG.info("Create Session");
        AuthorLogUtil.createAuthorLogInfo(misfireMonitor.getApplication(), "Create Comms Session.");
        // The test is started before the comms session is created, so its feedback covers the
        // whole session.
        misfireMonitor.getFeedbackInstance().startTest("MM");
        misfireMonitor.createCommsSession();
        // The stream comes from the session just created and is wrapped once for the signal
        // processor.
        Stream stream = misfireMonitor.getSession().createStream();
        StreamVariable streamVariable = new StreamVariable(new StreamWrapper(stream));

        MMScreenConfiguration mmScreenConfiguration = misfireMonitor.createScreenConfiguration();

        // read signals

        if (processMMSignals == null) {
            processMMSignals = new ProcessMisfireMonitorSignals(misfireMonitor, allSignals, streamVariable, numOfCylndr);
        }

        MMDataBuffer mmDataBuffer = processMMSignals.getMMDataBuffer();
        // The processor is started and its buffer handed to the monitor even when the session
        // fails to start.
        boolean bSuccess = misfireMonitor.startCommsSession();
        processMMSignals.start();

        misfireMonitor.setMMDataBuffer(mmDataBuffer);

        if (!bSuccess) {
            // Only a diagnostic server failure makes the start button visible again; other
            // failures give no UI change here.
            if (misfireMonitor.getComplexToolApplication().getLastException() instanceof DiagnosticServerException) {
                MisfireMonitorApplicationView.getSingleton().setStartButtonVisible(true);
            }
        }

        // A new results display replaces any earlier one on each call; getResultsDisplay returns
        // null until the first session.
        resultsDisplay = new ResultsDisplay(misfireMonitor, mmDataBuffer, mmScreenConfiguration);

        resultsDisplay.showScreen();
        // The processor is stopped only after waitForThread returns, so it keeps running for as
        // long as the results screen thread does.
        resultsDisplay.waitForThread();
        processMMSignals.stop();
    }

    // Returns the live list that processModule fills, not a copy.
    public List<Signal> getFinalSignals() {
        return allSignals;
    }

    // Builds a new BusyScreen on each call, bound to the monitor's complex tool application.
    public BusyScreen createbusyScreen() {
        BusyScreen busyScreen = null;
        HmiComplexToolApplication mmApp = misfireMonitor.getComplexToolApplication();
        busyScreen = new BusyScreen(mmApp);
        return busyScreen;
    }

    // Returns null until createSession has run.
    public ProcessMisfireMonitorSignals getProcessMMSignals() {
        return processMMSignals;
    }

    // Builds the twelve candidate signals for the given module. All of them share one set of
    // thirteen string parameters. The list order here does not decide packing;
    // createFinalListOfSignals filters it and sets positions.
    public List<Signal> setSignals(Module module) {
        Parameter paramValue1 = new Parameter("MM_BatteryLow", "String", "G1931572~EXIT");
        Parameter paramValue2 = new Parameter("MisfireLearn", "String", "G1913064~EXIT");
        Parameter paramValue3 = new Parameter("RC_FIRING_ORDER", "String", "G1926255~EXIT");
        Parameter paramValue4 = new Parameter("FIRING_ORDER", "String", "1,3,7,2,6,5,4,8");
        Parameter paramValue5 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_2ND", "String", "G1869316~RETRY~EXIT");
        Parameter paramValue6 = new Parameter("MisfireIntro", "String", "G1913063~EXIT");
        Parameter paramValue7 = new Parameter("TOOL_ENABLE", "String", "true");
        Parameter paramValue8 = new Parameter("SELF_TEST_POPUP_NEED_ENGINE_RUNNING_1ST", "String", "G1869312~CONTINUE~EXIT");
        Parameter paramValue9 = new Parameter("PB_RC_DTC_popup", "String", "G1891556~EXIT");
        Parameter paramValue10 = new Parameter("MM_GenericBypass", "String", "G1931574~EXIT");
        Parameter paramValue11 = new Parameter("MM_FuelLevelLow", "String", "G1931571~EXIT");
        Parameter paramValue12 = new Parameter("PB_RC_Verify_VIN", "String", "G1891550~CONTINUE~EXIT");
        Parameter paramValue13 = new Parameter("MM_OBD_Block", "String", "G1931573~EXIT");

        // The set is shared by every signal built below rather than copied per signal.
        Set<Parameter> parameter = new HashSet<>();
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
        parameter.add(paramValue11);
        parameter.add(paramValue12);
        parameter.add(paramValue13);

        Signal rpm = new Signal(414, RPM, "RPM", 0, 15, "GGDS", module, parameter, "Engine Revolutions Per Minute", "G1832068");
        Signal misStat = new Signal(1141, MISFIRE_STATUS, "MISFIRE_MON", 7, 7, "GGDS", module, parameter, "Misfire Monitor Status", null);
        Signal acc1 = new Signal(1103, ACC_CYL1, "ACCL_1", 0, 7, "GGDS", module, parameter, "Acceleration Of 1st Cylinder In Firing Sequence", null);
        Signal acc2 = new Signal(1104, ACC_CYL2, "ACCL_2", 0, 7, "GGDS", module, parameter, "Acceleration Of 2nd Cylinder In Firing Sequence", null);
        Signal acc3 = new Signal(1109, ACC_CYL3, "ACCL_3", 0, 7, "GGDS", module, parameter, "Acceleration Of 3rd Cylinder In Firing Sequence", null);
        Signal acc4 = new Signal(1110, ACC_CYL4, "ACCL_4", 0, 7, "GGDS", module, parameter, "Acceleration Of 4th Cylinder In Firing Sequence", null);
        Signal acc5 = new Signal(10503, ACC_CYL5, "ACCL_5", 0, 7, "GGDS", module, parameter, "Acceleration Of 5th Cylinder In Firing Sequence", null);
        Signal acc6 = new Signal(10504, ACC_CYL6, "ACCL_6", 0, 7, "GGDS", module, parameter, "Acceleration Of 6th Cylinder In Firing Sequence", null);
        Signal acc7 = new Signal(12301, ACC_CYL7, "ACCL_7", 0, 7, "GGDS", module, parameter, "Acceleration Of 7th Cylinder In Firing Sequence", null);
        Signal acc8 = new Signal(12302, ACC_CYL8, "ACCL_8", 0, 7, "GGDS", module, parameter, "Acceleration Of 8th Cylinder In Firing Sequence", null);
        Signal load = new Signal(408, LOAD, "LOAD", 0, 7, "GGDS", module, parameter, "Engine load", "null");
        Signal accPed = new Signal(1076, PEDAL, "APP", 0, 7, "GGDS", module, parameter, "Accelerator Pedal Position", "null");

        // All eight cylinder signals are always included; filtering by cylinder count happens
        // later in createFinalListOfSignals.
        List<Signal> signalList = new ArrayList<>();
        signalList.add(rpm);
        signalList.add(misStat);
        signalList.add(load);
        signalList.add(accPed);
        signalList.add(acc1);
        signalList.add(acc2);
        signalList.add(acc3);
        signalList.add(acc4);
        signalList.add(acc5);
        signalList.add(acc6);
        signalList.add(acc7);
        signalList.add(acc8);

        return signalList;
    }

    // Returns the same processor as getProcessMMSignals.
    public ProcessMisfireMonitorSignals getMMsignals() {
        return processMMSignals;
    }
}
