/*
 * Clears diagnostic trouble codes on the modules a user has selected, either over direct vehicle
 * comms or through remote diagnostic commands. For a local clear, confirmation popups run first,
 * and then either a functional clear for all modules or a per-module clear follows. The clear runs
 * on one worker thread while a second thread watches for a pending-response condition and shows a
 * notifier until the volatile popupClosed flag is set. Afterwards, modules that answered the clear
 * negatively are read again through the mode 4 path. For a remote clear, one command is sent per
 * module and its status is polled, using the shared retry counter as the time budget.
 */
package com.melbevan.fdt.application.selftest.clearDtc;

import com.melbevan.dsp.domain.application.services.BaseServiceProcessor;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.services.FuncRetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.runtime.vci.j2534.api.service.Channel;
import com.melbevan.etis.vehicle.manufacturer.VehicleProgram;
import com.melbevan.fdt.application.core.dtc.DTCClearType;
import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.hookup.Hookup;
import com.melbevan.fdt.application.core.hookup.HookupEvent;
import com.melbevan.fdt.application.core.hookup.HookupListener;
import com.melbevan.fdt.application.core.hookup.KeyStateManagerPopupHookup;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.OTAEventPopup;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.variables.SelfTestSelection;
import com.melbevan.fdt.hmi.core.widgets.PropertyManager;
import com.melbevan.fdt.hmi.host.popups.NotifierDialogPopup;
import com.melbevan.fdt.hmi.host.remotediag.RemoteDiagUtils;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.fdt.hmi.tools.HmiToolsEvent;
import com.melbevan.otx.api.complextool.DiagCommand;
import com.melbevan.otx.api.complextool.DiagCommandStatus;
import com.melbevan.otx.api.complextool.exceptions.DiagCommandsException;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-session popup state, so the same instance must be reused between clears for the
 * first-clear and second-clear popup choice to carry over.
 */
public class ClearDtcWorker {
    private static final Logger LOG =
            LoggerFactory.getLogger(ClearDtcWorker.class);
    /**
     * Logs through a logger named after the comms Channel class, so remote command traces appear
     * alongside channel comms logging rather than this class's log.
     */
    private static final Logger COMMS = LoggerFactory.getLogger(Channel.class);

    /**
     * Set only by the first constructor; every local-clear method dereferences it, so those paths
     * need an instance built with SelfTestImpl.
     */
    private SelfTestImpl stImpl;
    /**
     * True until the user confirms a first-clear popup; it is reset to true when no module tests
     * are selected.
     */
    private boolean isFirstClear = false;
    /**
     * Limits the mode 4 notice to one popup per clearDTC call; clearDTC resets it before each
     * per-module clear.
     */
    private boolean popupCheck = true;
    // Added For Remote Diag
    private SelfTestRDImpl stRDImpl;
    /**
     * Defaults to 30000 ms in total, split into polls of clearDTCRetryInterval each.
     */
    private final int clearDTCRetryDuration = PropertyManager.getIntProperty("retry.timeout.clear.dtc", 30*1000); // total wait time  30 sec
    private final int clearDTCRetryInterval = PropertyManager.getIntProperty("retry.timediff.clear.dtc", 1*1000 ); // time between retries in 1 sec
    /**
     * With the defaults, 30000 / 1000 gives 30 polls before the remote status loop reports
     * TIMEOUT_REACHED.
     */
    private final int retryLimit = clearDTCRetryDuration/clearDTCRetryInterval;
    /**
     * Shared poll counter for clearDTCsDiagCommandsStatus; performRDClearDtcs sets it to zero
     * before each module's poll.
     */
    private int retry = 0;
    /**
     * Written by the hookup listener and returned by showPopupScreen; it is not reset before a new
     * screen is shown.
     */
    private boolean popupContinue = false;
    private boolean result = false;
    /**
     * Any nonzero property value makes the remote clear send a command for every selected item,
     * even items with no DTC id.
     */
    private final boolean isClearAllModulesDTC = PropertyManager.getIntProperty("rd.clear.all.modules", 0) != 0;
    /**
     * Volatile because the clear thread writes it and the checker thread loops on it; it starts
     * false so the clear runs and the checker keeps polling.
     */
    private volatile boolean popupClosed = false;
    protected volatile boolean popupShown = false;

    /**
     * Builds a worker for local self-test clears; stRDImpl stays null.
     */
    public ClearDtcWorker(SelfTestImpl stImpl) {
        this.stImpl = stImpl;
        isFirstClear = true;
    }

    /**
     * Builds a worker for remote diagnostics; stImpl stays null, so only performRDClearDtcs and
     * the status polling are usable.
     */
    public ClearDtcWorker(SelfTestRDImpl stRDImpl) {
        this.stRDImpl = stRDImpl;
        isFirstClear = true;
    }

    /**
     * Returns true only when both confirmation popups allow the clear and clearDTC has run on the
     * event's selected items.
     */
    private boolean executeClearDTcs(HmiToolsEvent hmiToolsEvent) {
        boolean retVal = false;

        List<ModuleTestSelect> moduletest = stImpl.getSelectedModuleTests();
        // Forces the first-clear popup again when nothing is selected.
        if (moduletest.isEmpty()) {
            isFirstClear = true;
        }

        // The && short-circuits, so the coordinated-clear popup is shown only after the general
        // clear popup is confirmed.
        if (showClearDtcPopup() && showCoordinateCodeClearPopup(moduletest)) {
            clearDTC(hmiToolsEvent.getSelectedItemsData());
            retVal = true;
        }

        return retVal;
    }

    /**
     * Returns true without a popup unless the PCM parameter enables a coordinated clear; otherwise
     * the popup's answer decides.
     */
    private boolean showCoordinateCodeClearPopup(List<ModuleTestSelect> moduletest) {
        boolean bCont = true;

        // Without the module parameter set to true, the coordinated-clear check is skipped
        // entirely.
        if (!checkMmlParamForCoordinateCodeClear()) {
            return bCont;
        }

        boolean bPCMECMPopupRequired = false;

        // Any "AllCMDTCs" test or module at address 2016 suppresses the popup and stops the scan;
        // for example, selections at 2018 then 2016 end with no popup, because the 2016 entry
        // resets the flag and breaks.
        for (ModuleTestSelect modTest : moduletest) {
            Module mod = modTest.getModule();
            if ("AllCMDTCs".equalsIgnoreCase(modTest.getTestId())
                || mod.getNodeAddress() == 2016) {
                bPCMECMPopupRequired = false;
                break;
            }
            // Addresses 2017 to 2023 inclusive request the popup, unless a later entry triggers
            // the break above.
            if (mod.getNodeAddress() >= 2017
                && mod.getNodeAddress() <= 2023) {
                bPCMECMPopupRequired = true;
            }
        }
        if (bPCMECMPopupRequired) {
            String[] messages = new String[]{"selftest.obd.CoordCodeClearPopup"};
            bCont = SimplePopupRunnable.showPopup("selftest.clearDtc.pcm", messages, "fdt.cancel",
                    "fdt.continue");
        }
        return bCont;
    }

    /**
     * Fetches vehicle data through the command invoker to choose which module's parameter controls
     * the coordinated-clear popup.
     */
    private boolean checkMmlParamForCoordinateCodeClear() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        VehicleData vehicleManufacturer =
                commandInvoker.invoke(new GetVehicleData());

        // Address 2016 is looked up by default and 2018 for the JMC_V837 program; a missing module
        // returns false.
        int targetAddress = 2016;
        if (vehicleManufacturer.getVehicleProgram() == VehicleProgram.JMC_V837) {
            targetAddress = 2018;
        }

        Module pcmModule = stImpl.getSelfTestUtil()
                .getModule(targetAddress);

        if (pcmModule != null) {
            String mmlParam = "SELF_TEST_OBD_COORDINATED_CODE_CLEAR";
            String mmlParamValue = CommonParamUtils.getModuleParameter(pcmModule, mmlParam);
            // The value matches "true" ignoring case, so "TRUE" enables the popup, while null or
            // any other text disables it.
            return Boolean.TRUE.toString().equalsIgnoreCase(mmlParamValue);
        } else {
            return false;
        }
    }

    /**
     * Only DTCClearType.ClearDTCs triggers a clear; any other type returns false, but the static
     * all-CM flag is still reset.
     */
    public boolean performClearDtcs(HmiToolsEvent hmiToolsEvent, DTCClearType typeofClear) {
        LOG.info("In selftestImpl typeofClear is :: {}"
                + ",  for number of modules {} ", typeofClear.toString(),
                stImpl.getSelectedModuleTests().size());
        boolean retVal = false;

        if (DTCClearType.ClearDTCs == typeofClear) {
            retVal = executeClearDTcs(hmiToolsEvent);
        }

        // Clears the static flag that clearDTC may have set, so the next service call does not
        // inherit all-CM mode.
        BaseServiceProcessor.setIsAllCmdtcs(false);

        return retVal;
    }

    /**
     * Clears all selected modules with one functional request, then sends mode 4 follow-up reads
     * only to modules listed in the service's negative-response sets.
     */
    private void clearDTCFunctionalFromService(List<SelfTestSelection> selfTestSelection) {

        final FuncRetrieveDTCInput funcRequestInput = new FuncRetrieveDTCInput();

        // An empty set makes addRetrieveInputData include every selected module.
        addRetrieveInputData(selfTestSelection, funcRequestInput,
                new HashSet<Map.Entry<Integer, VehicleNetwork>>());


        // A fake connection skips the clear and both follow-up reads.
        if (!SelftestUtil.isFakeConnection()) {

            // Both flags must be reset before the threads start; a popupClosed left true by an
            // earlier clear would make the clear thread skip the request.
            this.popupClosed = false;
            this.popupShown = false;

            // Both threads are created before either starts; waitForThread then blocks until the
            // checker loop and the clear have both finished.
            Thread nrcCheckerThread = checkPendingResponse();
            Thread clearDtcThread = clearAllDtcs(funcRequestInput);

            nrcCheckerThread.start();
            clearDtcThread.start();

            waitForThread(nrcCheckerThread, clearDtcThread);

            try {
                // Only modules whose address and network appear in the clear's negative-response
                // set are rebuilt into a new input for the functional mode 4 read.
                if (!stImpl.getRetrieveService().getClearDTCnegResponse().isEmpty()) {
                    LOG.info("called mode 4");
                    FuncRetrieveDTCInput funcRetrieveDTCInput = new FuncRetrieveDTCInput();
                    addRetrieveInputData(selfTestSelection, funcRetrieveDTCInput, stImpl.getRetrieveService().getClearDTCnegResponse());

                    stImpl.getRetrieveService().readMode4ClearDTCFunctional(funcRetrieveDTCInput);
                }
                // This set is read after the first follow-up, and the same filtering builds the
                // input for the additional call.
                if (!stImpl.getRetrieveService().getMode4Response().isEmpty()) {
                    LOG.info("called mode 4 7df");
                    FuncRetrieveDTCInput funcRetrieveDTCInput = new FuncRetrieveDTCInput();
                    addRetrieveInputData(selfTestSelection, funcRetrieveDTCInput, stImpl.getRetrieveService().getMode4Response());

                    stImpl.getRetrieveService().readMode4AdditionalCall(funcRetrieveDTCInput);
                }
            } catch (VehicleCommsException e) {
                LOG.error("Error while clear Func DTC", e);
            }
        }
    }

    /**
     * Builds, but does not start, the thread that sends the functional clear.
     */
    private Thread clearAllDtcs(final FuncRetrieveDTCInput funcRequestInput) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                LOG.info("Clear DTC functional thread started");
                try {
                    // The clear is sent only while popupClosed is false, which the caller
                    // guarantees by resetting it just before start.
                    if (!popupClosed) {
                        stImpl.getRetrieveService()
                                .clearAllDiagnosticTroubleCodesFunctional(funcRequestInput);
                        popupClosed = true; // Mark as closed on success
                    }
                } catch (VehicleCommsException e) {
                    LOG.error("Error while clearing functional DTCs", e);
                } finally {
                    // Setting the flag in finally also stops the checker loop when the clear
                    // throws, so waitForThread cannot hang on the checker.
                    popupClosed = true; // Mark as closed only at the final point
                }
            }
        });
    }


    /**
     * Adds one entry per selected module to funcRequestInput, keyed by node address and resolved
     * network, and filtered by negReslist unless that set is empty.
     */
    public void addRetrieveInputData(List<SelfTestSelection> selfTestSelection,
                                     FuncRetrieveDTCInput funcRequestInput, Set<Map.Entry<Integer, VehicleNetwork>> negReslist) {
        for (SelfTestSelection modTest : selfTestSelection) {
            Module module = modTest.getModule();
            int moduleAddr = module.getNodeAddress();
            VehicleNetwork networkType =
                    stImpl.getSelfTestUtil().getVehicleNetworkValue(moduleAddr, module.getNetworkType());
            // An immutable entry is used so that equals and hashCode compare the address and
            // network by value against the service's set.
            Map.Entry<Integer, VehicleNetwork> key = new AbstractMap.SimpleImmutableEntry<Integer, VehicleNetwork>(module.getNodeAddress(), networkType);
            // An empty list means every selected module is requested
            if (negReslist.contains(key) || negReslist.isEmpty()) {

                // When an OTA negative response leads to stopping the app, the method returns at
                // once and adds no further modules.
                if (checkOTANegResponse(module)) {
                    return;
                }
                // The protocol string "GDS-CAN" (any case) selects GDS; any other value, including
                // null, keeps GGDS.
                SpecificationCategory moduleSpec = SpecificationCategory.GGDS;
                String strProtocol = stImpl.getSelfTestUtil().getModuleProtocol(moduleAddr);
                if ("GDS-CAN".equalsIgnoreCase(strProtocol)) {
                    moduleSpec = SpecificationCategory.GDS;
                }

                funcRequestInput.addFuncRetrieveInputData(networkType, moduleSpec,
                        moduleAddr);
            }

        }

    }


    /**
     * Takes the functional path when all-CM mode is on; otherwise it clears each distinct module
     * and then reads back mode 4 for the negative responders.
     */
    public void clearDTC(List<SelfTestSelection> selfTestSelection) {
        // The static flag set here stays true until performClearDtcs resets it.
        if (stImpl.getIsAllCMDTCs()) {
            BaseServiceProcessor.setIsAllCmdtcs(true);
            clearDTCFunctionalFromService(selfTestSelection);
        } else {
            // A HashSet collapses selections that share a module, so each module is cleared once.
            HashSet<Module> modulesCleared = new HashSet<Module>();

            popupCheck = true;

            for (SelfTestSelection modTest : selfTestSelection) {
                Module module = modTest.getModule();
                modulesCleared.add(module);
            }

            // The clear must run first, because readMode4clearDTC reads the negative-response set
            // that the clear leaves in the retrieve service.
            if (!modulesCleared.isEmpty()) {
                List<Module> moduleList = new ArrayList<Module>(modulesCleared);
                clearModuleDTC(moduleList);
                readMode4clearDTC(moduleList);
            }
            LOG.info("DTCs cleared from {} Modules ", modulesCleared.size());
        }
    }

    /**
     * For each module entry holding a non-empty CONT or HISTORICAL list, reads identifier 0xf41c
     * from every selected module.
     */
    public void readF41CDid(List<ModuleTestSelect> selfTestSelection, List<ModuleDTCInfo> modDtcList) {
        for (ModuleDTCInfo moduleDTCInfo : modDtcList) {
            for (DtcList dtcList : moduleDTCInfo.getModuleDtcList()) {
                if (dtcList.getDtcInfoList() != null && !dtcList.getDtcInfoList().isEmpty()) {
                    // The test id comparisons are case-sensitive, and a null test id matches
                    // neither.
                    if ("CONT".equals(dtcList.getTestId()) || "HISTORICAL".equals(dtcList.getTestId())) {
                        didRequest(selfTestSelection);
                        // Only the inner loop ends here, so didRequest can run once for each
                        // matching module entry.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts a mode 4 read for each module whose address and network both match an entry in the
     * clear's negative-response set.
     */
    private void readMode4clearDTC(List<Module> module) {
        Set<Map.Entry<Integer, VehicleNetwork>> response = stImpl.getRetrieveService().getClearDTCnegResponse();

        for (Module mod : module) {
            NetworkType dec = Common.getModuleNetworkType(mod.getNodeAddress(), mod.getNetworkType());
            VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(dec);
            for (Map.Entry<Integer, VehicleNetwork> entry : response) {
                // Integer.valueOf with Objects.equals compares by value, while the network enum
                // values are compared by identity.
                if (Objects.equals(Integer.valueOf(mod.getNodeAddress()), entry.getKey()) && networkType == entry.getValue()) {
                    readMode4clearDTCForModule(mod);
                    break;
                }
            }
        }
    }

    /**
     * Reads mode 4 for one module, then shows one notice if the module also appears in the mode 4
     * response set.
     */
    private void readMode4clearDTCForModule(Module mod) {
        if (checkOTANegResponse(mod)) {
            return;
        }
        List<RetrieveDTCInput> moduleRequests = new ArrayList<RetrieveDTCInput>();
        moduleRequests.add(stImpl.getSelftestHelper().getDTCInputRequest(mod, false));
        try {
            stImpl.getRetrieveService().readMode4ClearDiagnosticTroubleCodes(moduleRequests);
        } catch (VehicleCommsException e) {
            LOG.error("VehicleCommsException is", e);
        }

        // The set is checked even when the read threw, because the exception is only logged.
        Set<Map.Entry<Integer, VehicleNetwork>> resp = stImpl.getRetrieveService().getMode4Response();
        NetworkType dec = Common.getModuleNetworkType(mod.getNodeAddress(), mod.getNetworkType());
        VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(dec);
        for (Map.Entry<Integer, VehicleNetwork> entry : resp) {

            // popupCheck limits the notice to the first matching module across the whole clearDTC
            // call.
            if (Objects.equals(Integer.valueOf(mod.getNodeAddress()), entry.getKey()) && networkType == entry.getValue() && popupCheck) {

                if (checkOTANegResponse(mod)) {
                    return;
                }
                // The flag is cleared before the popup opens, so further matches in this call stay
                // silent.
                popupCheck = false;
                String[] messages = {Translator.getMessage("selftest.clearDtc.mode4")};
                SimplePopupRunnable.showPopup(Translator.getMessage("framework.command.clearDTCs"),
                        messages, "fdt.ok", true);
            }
        }

    }

    /**
     * Returns true only when an OTA negative response exists and the user presses OK, which also
     * stops the app; a present NRC without OK returns false.
     */
    private boolean checkOTANegResponse(Module module) {
        NRCodeOrError nrc = NRCHandler.checkOTANRCs(stImpl.getRetrieveService(), module);
        if (nrc != null) {
            boolean isOkPressed = OTAEventPopup.showOTAEventInfoPopup();
            // The log reports the NRC code before the app is stopped.
            if (isOkPressed) {
                LOG.info("Ok has been pressed in OTA Popup and NRC is: " + nrc.getNegResCode());
                stImpl.stopApp();
                return true;
            }
        }
        return false;
    }


    /**
     * Reads identifier 0xf41c from each distinct selected module and passes the results to
     * readPIDData; a comms error is only logged.
     */
    private void didRequest(List<ModuleTestSelect> selfTestSelection) {
        try {
            HashSet<Module> modulesCleared = new HashSet<Module>();
            ServiceProcessor selfTestServ = ServiceHelper.getService(ServiceProcessor.class);
            final ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(true);
            // The local HashSet is filled as a side effect, so duplicate module selections yield
            // one request each.
            addReadPidInputData(selfTestSelection, modulesCleared, readMultiplePIDsInput);

            selfTestServ.readPIDByIdentifier(readMultiplePIDsInput);

            List<DSPReadPIDData> readPIDData = selfTestServ.getReadPIDData();
            readPIDData(readPIDData);

        } catch (VehicleCommsException e) {
            LOG.error("Failed to readRPMDID", e);
        }
    }

    /**
     * Scans the results in order and shows the non-erasable notice at the first entry whose first
     * raw byte equals 42.
     */
    private void readPIDData(List<DSPReadPIDData> readPIDData) {

        int rawByteValue = -1;
        int negativeResponseRpmVal = -2;

        for (DSPReadPIDData readPID : readPIDData) {
            // A missing raw byte or a requestOutOfRange NRC maps to -2, which never equals 42 and
            // so never triggers the notice.
            if (readPID.getRawByte() != null
                    && (readPID.getNRC() == null || !readPID.getNRC().name().equals("requestOutOfRange"))) {
                rawByteValue = readPID.getRawByte()[0];
                LOG.debug("Raw byte value from F41C pid = " + rawByteValue);
            } else {
                rawByteValue = negativeResponseRpmVal;
            }
            // break limits the notice to one popup even when several modules match.
            if (rawByteValue == 42) {
                showNotificationPopup();
                break;
            }
        }
    }

    /**
     * HashSet.add returns false for a module already present, which skips duplicates and keeps one
     * request per module.
     */
    private void addReadPidInputData(List<ModuleTestSelect> selfTestSelection,
                                     HashSet<Module> modulesCleared, final ReadMultiplePIDsInput readMultiplePIDsInput) {
        for (ModuleTestSelect modTest : selfTestSelection) {
            Module module = modTest.getModule();
            if (modulesCleared.add(module)) {
                int moduleAddr = module.getNodeAddress();
                SpecificationCategory moduleSpec = SpecificationCategory.GGDS;
                String strProtocol = stImpl.getSelfTestUtil()
                        .getModuleProtocol(moduleAddr);
                if ("GDS-CAN".equalsIgnoreCase(strProtocol)) {
                    moduleSpec = SpecificationCategory.GDS;
                }

                VehicleNetwork networkType = stImpl.getSelfTestUtil()
                        .getVehicleNetworkValue(moduleAddr, module.getNetworkType());

                // Each module gets a request for identifier 0xf41c on its resolved network and
                // specification.
                readMultiplePIDsInput.addReadPIDInputData(networkType,
                        moduleSpec, moduleAddr, 0xf41c);
            }
        }
    }

    /**
     * The message keys are passed untranslated to SimplePopupRunnable.
     */
    private void showNotificationPopup() {
        String[] messages = new String[]{"selftest.clearDtc.non.erasable.m1",
                "selftest.clearDtc.non.erasable.m2"};
        SimplePopupRunnable.showPopup("framework.command.clearDTCs", messages, "fdt.ok");
    }

    /**
     * Delegates directly to clearDTCFromService.
     */
    public void clearModuleDTC(List<Module> module) {
        clearDTCFromService(module);
    }


    /**
     * Builds one request per module and clears them on a worker thread while the checker thread
     * shows a pending notice; a fake connection does nothing.
     */
    public void clearDTCFromService(final List<Module> module) {
        if (!SelftestUtil.isFakeConnection()) {
            // Same reset as in the functional path; without it, a stale true popupClosed would
            // skip clearDiagnosticTroubleCodes.
            this.popupClosed = false;
            this.popupShown = false;

            List<RetrieveDTCInput> moduleRequests = new ArrayList<RetrieveDTCInput>();
            for (Module mod : module) {
                moduleRequests.add(stImpl.getSelftestHelper().getDTCInputRequest(mod, false));
            }
            try {
                Thread nrcCheckerThread = checkPendingResponse();
                Thread clearDtcThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!popupClosed) {
                                stImpl.getRetrieveService().clearDiagnosticTroubleCodes(moduleRequests);
                                popupClosed = true; // Mark as closed on success
                                LOG.info("Popup closed and DTCs cleared.");
                            }
                        } catch (VehicleCommsException e) {
                            LOG.error("Error while clear DTC", e);
                        } finally {
                            popupClosed = true; // Mark as closed only at the final point
                        }
                    }
                });

                // The checker is started first, but it sleeps 200 ms before polling, so a fast
                // clear can finish before any notice appears.
                nrcCheckerThread.start();
                clearDtcThread.start();

                waitForThread(nrcCheckerThread, clearDtcThread);
            } catch (Exception e) {
                LOG.error("Error while clear DTC", e);
            }
        }
    }


    /**
     * Builds the watcher thread, which keeps polling for a pending response until popupClosed is
     * true and then hides the notifier.
     */
    private Thread checkPendingResponse() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the clear has already set popupClosed within 200 ms, the loop never runs
                    // and only the hide call happens.
                    Thread.sleep(200);
                    // This loop polls without any sleep; it relies on the clear thread's finally
                    // block to end it.
                    while (!popupClosed) {
                        showPendingResponsePopup();
                    }
                    NotifierDialogPopup.hideNotificationPopUp();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    NotifierDialogPopup.hideNotificationPopUp();
                } catch (Exception e) {
                    LOG.error("Error in NRC checker thread", e);
                    NotifierDialogPopup.hideNotificationPopUp();
                }
            }
        });
    }

    /**
     * Casts the retrieve service to ServiceProcessorImpl, so a service of another type throws
     * ClassCastException, which is caught and logged by the checker thread.
     */
    private void showPendingResponsePopup() {
        boolean isPendingResponse = ((ServiceProcessorImpl) stImpl.getRetrieveService()).getServiceProcessorHelper().isPendingResponseDetected();
        // popupShown ensures the notifier opens at most once per clear, even though this method is
        // called repeatedly.
        if (isPendingResponse && !popupShown) {
            LOG.info("show Notifier Dialog Popup....");
            NotifierDialogPopup.notifyMain(Translator.getMessage("selftest.dtcinfo"), Translator.getMessage("selftest.clear.dtcs.pending.response"), 400, 100, 20);
            popupShown = true;
        }
    }

    /**
     * Joins the checker before the clear; if interrupted, it restores the interrupt flag and hides
     * the notifier, so no popup is left open.
     */
    private void waitForThread(Thread nrcCheckerThread, Thread clearDtcThread) {
        try {
            nrcCheckerThread.join();
            clearDtcThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            NotifierDialogPopup.hideNotificationPopUp();
            LOG.error("Main thread interrupted while waiting for child threads", e);
        }
    }

    /*
    Shows the confirmation popup before clearing DTCs: the first-clear popup until the user
    has confirmed once, the second-clear popup afterwards.
   */
    public boolean showClearDtcPopup() {
        boolean result;

        // The module may be null; getClearDtcsScreenName then returns null and the message-box
        // fallback is used.
        Module mod = stImpl.getRequiredModuleFromModuleList();

        // Popup for every clear after the first confirmed one
        if (!isFirstClear) {
            result = clearDTCSecondPopup(mod);
        }
        // Popup for the first clear
        else {
            result = clearDTCFirstPopup(mod);
        }

        return result;
    }

    /**
     * Uses the SELF_TEST_POPUP_ON_1ST_CLEAR_DTCS parameter of the module to pick a screen, and
     * falls back to a one-line message box.
     */
    private boolean clearDTCFirstPopup(Module mod) {

        final String screenName = "ON_1ST_CLEAR_DTCS";
        final String instructionScreen = "SELF_TEST_POPUP_ON_1ST_CLEAR_DTCS";

        String screenNameGno = getClearDtcsScreenName(mod, instructionScreen);


        // Popup screen named by the module parameter
        if (screenNameGno != null && !screenNameGno.isEmpty()) {
            result = showClearDtcPopupHookUp(mod, screenNameGno);
        }
        // POPup to clear DTC using a MessageBox - Fallback solution
        else {
            String[] messages = new String[]{"selftest.clearDtc.m1"};
            result = SimplePopupRunnable.showPopup("framework.command.clearDTCs",
                    messages, "fdt.cancel", "fdt.continue");
        }

        // Only a confirmation moves later clears to the second popup; a cancel keeps the first
        // popup for next time.
        if (result) {
            isFirstClear = false;
        }
        return result;
    }

    /**
     * Same selection as the first popup but with the second-clear parameter and four message keys;
     * it never changes isFirstClear.
     */
    private boolean clearDTCSecondPopup(Module mod) {

        final String screenName = "ON_2ND_CLEAR_DTCS";
        final String instructionScreen = "SELF_TEST_POPUP_ON_2ND_CLEAR_DTCS";

        String screenNameGno = getClearDtcsScreenName(mod, instructionScreen);

        // Popup screen named by the module parameter
        if (screenNameGno != null && !screenNameGno.isEmpty()) {
            result = showClearDtcPopupHookUp(mod, screenNameGno);
        }
        // POPup to clear DTC using a MessageBox - Fallback solution
        else {
            String[] messages = new String[]{"selftest.clearDtc.m2",
                    "selftest.clearDtc.m3",
                    "selftest.clearDtc.m4",
                    "selftest.clearDtc.m5"};

            // The fallback returns the popup answer directly and leaves the result field
            // unchanged.
            return SimplePopupRunnable.showPopup("framework.command.clearDTCs",
                    messages, "fdt.cancel", "fdt.continue");
        }

        return result;
    }

    /*
    The parameter value is "screen ~ arg ~ arg ...": the first part names the screen, the rest
    are passed to it upper-cased. Returns whether the user pressed Continue.
    */
    public boolean showClearDtcPopupHookUp(Module module, String screenNme) {
        if (!"".equals(screenNme)) {
            List<String> screenList = Arrays.asList(screenNme.split("\\s*~\\s*"));
            String screenValue = "";
            StringBuilder sb = new StringBuilder();
            // Requires at least two parts and no part exactly "NULL"; for example, "SCR_A ~ key ~
            // on" gives screen "SCR_A" and arguments "KEY~ON~".
            if (!screenList.isEmpty() && !screenList.contains("NULL") && screenList.size() >= 2) {
                screenValue = screenList.get(0);
                for (int i = 1; i < screenList.size(); i++) {
                    // Each argument is upper-cased with Locale.US and followed by "~", so the
                    // builder always ends with a trailing separator.
                    sb.append(screenList.get(i).toUpperCase(Locale.US)).append("~");
                }

                return showPopupScreen(screenValue, sb);
            }
        }
        return popupContinue;
    }

    /**
     * Shows a KeyStateManagerPopupHookup screen named screenName, passes the builder as its
     * arguments, and returns popupContinue after waiting.
     */
    public boolean showPopupScreen(String screenName, StringBuilder sb) {
        Hookup hookup;
        hookup =
                new KeyStateManagerPopupHookup(stImpl.getComplexToolApplication(), "SelfTestPopUp-ClearDTCs",
                        screenName, sb);
        // The listener sets popupContinue to true on Continue and false on Cancel; an abort leaves
        // the previous value in place.
        hookup.addHookupListener(new HookupListener() {
            @Override
            public void onHookupContinue(HookupEvent e) {
                LOG.info("USER pressed Continue \n");
                popupContinue = true;
            }

            @Override
            public void onHookupCancel(HookupEvent e) {
                popupContinue = false;
            }

            @Override
            public void onHookupApplicationAbort(HookupEvent e) {
                // popupContinue is untouched here, so an aborted screen returns whatever the last
                // screen left.
                return;
            }

        });

        hookup.showScreen();
        LOG.info("!!!!!!!!!!!!!!!!!!!!!!!!Doing Clear DTC message screen!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // popupContinue is read only after waitForThread returns, so the listener's answer is
        // used.
        hookup.waitForThread();
        return popupContinue;
    }

    /**
     * Returns null when the module or the named parameter is missing, otherwise the raw parameter
     * value, which may be empty.
     */
    public String getClearDtcsScreenName(Module module, String instructionScreenName) {
        if (module == null) {
            LOG.warn("getClearDtcsScreenName: module is null for instructionScreenName={}", instructionScreenName);
            return null;
        }
        Parameter param = module.getParameter(instructionScreenName);
        if (param == null) {
            LOG.warn("getClearDtcsScreenName: parameter '{}' not found in module {}", instructionScreenName, module);
            return null;
        }
        return param.getValue();
    }


    /**
     * Sends one remote clear command per eligible selected item and polls its status; the return
     * value is the outcome of the last item attempted, and is false if none was eligible.
     */
    public boolean performRDClearDtcs(HmiToolsEvent hmiToolsEvent, DTCClearType typeofClear) {
        LOG.info("In selftestRDImpl typeofClear is :: {}"
                + ",  for number of modules {} ", typeofClear.toString(),
                stRDImpl.getSelectedModuleTests().size());
        boolean retVal = false;

        if (DTCClearType.ClearDTCs == typeofClear) {
            for (SelfTestSelection selfTestSelection : hmiToolsEvent.getSelectedItemsData()) {
                // An item is eligible when the all-modules property is set or it has a non-empty
                // DTC id.
                if (isClearAllModulesDTC || (selfTestSelection.getDtcId() != null && !selfTestSelection.getDtcId().isEmpty())) {
                    // The node address is sent as upper-case hex, so address 2016 becomes "7E0".
                    String nodeAddress = Integer.toHexString(selfTestSelection.getModule().getNodeAddress()).toUpperCase(Locale.US);
                    String commandID = UUID.randomUUID().toString();
                    try {
                        // Each command carries a fresh random UUID as its command id and is sent
                        // alone in its own batch.
                        List<DiagCommand> diagCommands = Collections.singletonList(new DiagCommand(nodeAddress, "14FFFFFF", commandID));
                        String batchID = RemoteDiagUtils.sendDiagCommandStatus(diagCommands, null);
                        // each module gets the full retry budget
                        retry = 0;
                        String clearDTCResponse = clearDTCsDiagCommandsStatus(batchID);
                        // Each response only changes the log message; any outcome without an
                        // exception sets retVal to true.
                        if ("54".equalsIgnoreCase(clearDTCResponse)) {
                            LOG.info("Received successful response for clear DTC call for module: " + selfTestSelection.getModuleName());
                        } else if ("7F".equalsIgnoreCase(clearDTCResponse)) {
                            LOG.info("Received 7F response for clear DTC call for module: " + selfTestSelection.getModuleName() + ", " + clearDTCResponse);
                        } else if ("TIMEOUT_REACHED".equalsIgnoreCase(clearDTCResponse)) {
                            LOG.info("Never received a response from server and stopping retry status request for module: " + selfTestSelection.getModuleName());
                        } else {
                            LOG.info("Received Other or Empty response for clear DTC call for module: " + selfTestSelection.getModuleName() + ", " + clearDTCResponse);
                        }
                        // A later exception sets this back to false, and a later success sets it
                        // true again.
                        retVal = true;
                    } catch (DiagCommandsException | InterruptedException e) {
                        LOG.error("Unable to Send or Get Remote Diag Commands Status", e);
                        retVal = false;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Fetches the batch status and recurses after each non-final status, sleeping
     * clearDTCRetryInterval between calls, until FINISHED, ERROR or the retry limit is reached.
     */
    public String clearDTCsDiagCommandsStatus(String batchID) throws DiagCommandsException, InterruptedException {
        // Do Get Diag Commands Status poll success/fail and response
        LOG.info("clearDTCsDiagCommandsStatus");
        try {
            List<DiagCommandStatus> getStatus = RemoteDiagUtils.getDiagCommandStatus(batchID);
            for (DiagCommandStatus status : getStatus) {
                printCommsLog(status);
                // With defaults, after 30 pending polls retry equals 30 and the next call returns
                // TIMEOUT_REACHED after roughly 30 seconds of sleeps.
                if (retry == retryLimit) {
                    return "TIMEOUT_REACHED";
                }

                // Only the first status in the list normally decides the result, because every
                // branch below returns unless retry has reached the limit.
                switch (status.getStatus()) {
                    case FINISHED:
                        LOG.info("Clear DTC Response:  {}", status.getResponse());
                        retry = 0;
                        return status.getResponse();
                    case ERROR:
                        return status.getStatus().toString();
                    default:
                        LOG.info("Status for clearDTCsDiagCommandsStatus:  {}", status.getStatus());
                        // Once retry reaches retryLimit, control falls through to the next status,
                        // and its limit check returns TIMEOUT_REACHED.
                        if (retry < retryLimit) {
                            retry++;
                            Thread.sleep(clearDTCRetryInterval);
                            return clearDTCsDiagCommandsStatus(batchID);
                        }
                }
            }
        } catch (DiagCommandsException | InterruptedException e) {
            LOG.error("Unable to Send or Get Remote Diag Commands Status", e);
            LOG.error("Failed to get Diag Command: {}", e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw e;
        }
        // An empty status list ends here, and the caller logs this as an other or empty response.
        return "";
    }

    /**
     * A null response is logged as empty brackets so the trace line keeps its format.
     */
    private static void printCommsLog(DiagCommandStatus status) {
        String diagCommandResponse = (status.getResponse() != null) ? status.getResponse() : "";
        COMMS.debug("* Remote Diagnostics " + RemoteDiagUtils.getCommsMsg(status.getCommandId()) +
                " Status -> " + status.getStatus() + "[" + diagCommandResponse + "]" + " *");
    }


}
