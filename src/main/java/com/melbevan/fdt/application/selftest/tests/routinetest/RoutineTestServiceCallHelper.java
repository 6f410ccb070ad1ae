package com.melbevan.fdt.application.selftest.tests.routinetest;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.OnDemandDTCInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.runtime.services.common.exceptions.NegativeResponseException;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class containing logic of Routine Test related to service calls
 */
public class RoutineTestServiceCallHelper {

    private static final Logger LOG = LoggerFactory.getLogger(RoutineTestServiceCallHelper.class);

    private final SelftestHelper stHelper;
    private final SelftestUtil stUtil;
    private final SelfTestImpl stImpl;
    private volatile boolean operatorScreenShown = false;
    private final RoutineTestHelper routineTestHelper;

    private volatile boolean bRoutineProcessCompleted = false;

    /**
     * NRC byte to log text, used only by writeNegativeOnDemandLog. Codes not listed are logged as
     * unrecognized.
     */
    private static final Map<Integer, String> NEGERRORCODE = new HashMap<>();
    static {
        NEGERRORCODE.put(0x12, "Subfunction Not Supported");
        NEGERRORCODE.put(0x13, "Incorrect Message Length or Invalid Format");
        NEGERRORCODE.put(0x22, "Conditions Not Correct Received");
        NEGERRORCODE.put(0x24, "Test Sequence Not Supported By Module");
        NEGERRORCODE.put(0x31, "Test Not Supported By Module");
        NEGERRORCODE.put(0x33, "Security Access Denied");
        NEGERRORCODE.put(0x72, "General Programming Failure");
        NEGERRORCODE.put(0x78, "Pending persisted excessively");
        NEGERRORCODE.put(0x7E, "Subfunction Not Supported In Active Session");
        NEGERRORCODE.put(0x7F, "Service Not Supported In Active Session");
    }
    

    public RoutineTestServiceCallHelper(RoutineTestHelper rtHelper, SelftestHelper selftestHelper, SelftestUtil selfTestUtil) {
        this.routineTestHelper = rtHelper;
        this.stHelper = selftestHelper;
        this.stUtil = selfTestUtil;
        this.stImpl = selftestHelper.getSelfTestImpl();
    }
    
    /**
     * Perform routine control test for DSP service call
     *
     *@param module for which routine control is performed
     *@param  dtcList based on our need and request
     * @return list of DTCInfoInput
     */
    @SuppressWarnings({ "checkstyle:MethodLength", "checkstyle:CyclomaticComplexity" })
    public List<DTCInfo> performRoutineFromService(Module module, DtcList dtcList) {
        routineTestHelper.showBeforeTimeScreens(module);
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        // With no routine value, an empty list is returned before any request, and the test status
        // is left unchanged.
        if (routineTestHelper.getRoutineValue() == null) {
            return dtcInfoList;
        }
        List<OnDemandDTCInput> lstRequest = new ArrayList<>();
        try {
            OnDemandDTCInput request = getOnDemandRequest(module);
            LOG.info("The operator action screen to be opened !");
            // Zero when the module parameter is absent or empty.
            request.setDelayBeforeRequestResultsMs(getDelayBeforeReqeuestRoutineResults(module));
            LOG.info("DelayBeforeRequestResultsMs is {}", request.getDelayBeforeRequestResultsMs());
            
            lstRequest.add(request);
            // Both flags are instance fields shared with the popup thread and reused on every
            // call, including retries. They must be reset before performOperatorAction starts the
            // thread, or a stale "completed" would suppress the popup.
            operatorScreenShown = false;
            bRoutineProcessCompleted = false;
            performOperatorAction(module);
            dtcInfoList = startRTOnModuleFromService(module, dtcList, lstRequest, false);
        } catch (VehicleCommsException ex) {
            // Set before closing the screen, so a popup thread that is still delaying will not
            // open the screen after the failure.
            synchronized (this) {
                bRoutineProcessCompleted = true;
                if (operatorScreenShown) {
                    stUtil.closeLastHookupScreenIfFound();
                    operatorScreenShown = false;
                }
            }
            LOG.error("performRoutineFromService ST Service Exception", ex);
            dtcInfoList = handleRoutineCallException(module, dtcList, lstRequest, ex);
        } 
        boolean screenShown;
        synchronized (this) {
            bRoutineProcessCompleted = true;
            screenShown = operatorScreenShown;
        }
        // The field is read after the catch block may have cleared it, so a screen already
        // closed there is not closed a second time.
        completeStepsAfterRoutineTest(module, dtcInfoList, screenShown);
        return dtcInfoList;
    }

    /**
     * Complete and perform steps after Routine test from service is performed
     *
     *@param module current module we're testing
     * @param dtcInfoList contained all the dtcs to sort
     * @param operatorScreenShown show operator screen
     */
    private void completeStepsAfterRoutineTest(Module module, List<DTCInfo> dtcInfoList, boolean operatorScreenShown) {
        String parameterValue = CommonParamUtils.getModuleParameter(module, 
            "SELF_TEST_MODULE_ORDERS_ITS_DTCS");
        // The list is sorted by MML info unless the module parameter is present and not "false".
        if (parameterValue.isEmpty() || "false".equals(parameterValue)) {
            SelftestUtil.sortDtcListBasedOnMmlInfo(dtcInfoList);
        }
        if (operatorScreenShown) {
            stUtil.closeLastHookupScreenIfFound();
        }
    }
 
    /**
     * Obtains On Demand Request
     *
     *@param module current module we're testing
     * @return request
     */
    private OnDemandDTCInput getOnDemandRequest(Module module) {
        int moduleAddr = module.getNodeAddress();
        VehicleNetwork networkType = stUtil.getVehicleNetworkValue(moduleAddr, module.getNetworkType());
        SpecificationCategory moduleSpec = stUtil.getModuleSpecification(moduleAddr);
        // Default wait of 120 seconds when the module parameter is absent or empty. A non-numeric
        // value throws NumberFormatException.
        int retryTimeoutSec = 120;
        // Integer.decode accepts a decimal or 0x-prefixed routine value. Reformatting it with
        // hex4uc makes the parameter key independent of how the value was written.
        int routineVal = Integer.decode(routineTestHelper.getRoutineValue());
        String parameterValue = 
            CommonParamUtils.getModuleParameter(module,
                    "SELF_TEST_" + Formatters.hex4uc(routineVal) + "_TIME_TO_WAIT_FOR_ROUTINE_RESULTS_SECS");
        if (parameterValue != null && !parameterValue.isEmpty()) {
            retryTimeoutSec = Integer.parseInt(parameterValue);
        }
        boolean isGGDSModule = stImpl 
            .getSpecExecStrategy(String.valueOf(moduleSpec)).isGGDSModuleForCommsPurposes();
        return new OnDemandDTCInput(moduleAddr, networkType, isGGDSModule, 
            routineVal, retryTimeoutSec);
    }

    /**
     * Handles Routine Call Exceptions when they occur.
     *
     * @param module current module we're testing
     * @param dtcList based on our need and request
     * @param lstRequest containing on demand dtc input and later on sent to DSP
     * @param ex VehicleComms Exception such as SubCode conditions
     * @return DTC Info List
     */
    private List<DTCInfo> handleRoutineCallException(Module module, DtcList dtcList, List<OnDemandDTCInput> lstRequest, VehicleCommsException ex) {
        List<DTCInfo> dtcInfoList;
        // Condition when Subcode is Present in Routine Result NRC
        if (ex.getMessage().contains("SubCode")) {
            try {
                dtcInfoList = retryRoutineCalls(module, dtcList, ex, lstRequest);
            } catch (VehicleCommsException e) {
                // If the exception is another VehicleCommsException handle it with normal flow 
                dtcInfoList = handleRoutineCallException(module, dtcList, lstRequest, e);
            }
        } else {
              dtcInfoList = handleOnDemandException(module, dtcList, ex);
        }
        return dtcInfoList;
    }
    

    /**
     * Gets On Demand DTC Info from ST Service 
     *
     *@param moduleAddr of the module we want to test
     * @param dtcInfoList containing dtc info 
     * @param networkType taken from specific module
     */
    private void getOnDemandDTCInfoFromSTService(int moduleAddr, List<DTCInfo> dtcInfoList, VehicleNetwork networkType) {
        List<DiagnosticTroubleCode> lstDSPDTC = stImpl.getRetrieveService()
                .getDiagnosticTroubleCodes("DSP_ONDEMAND", moduleAddr, networkType);
        for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
            DTCInfo dtcInfo = new DTCInfo();
            Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
            // The MDX helper is fetched again for each DTC.
            MdxHelper mdxHelper = Common.getMDXHelper(moduleAddr,
                    stImpl.getApplication());
            stImpl.getSpecExecStrategy(stUtil.getModuleSpec(moduleAddr))
                    .getOnDemandDtcInfo(mdxHelper, moduleAddr, dspDTC, dtcInfo, dTC);
            // On-demand DTCs carry no snapshot data.
            dtcInfo.setDtcSnapshot(null);
            dtcInfoList.add(dtcInfo);
        }
    }
    
    /**
     * Sets DTC Info for readability once DTC is found, for example only valid MDX
     * For VW, use setDTCInfoVw
     *
     *@param nodeAddress of the module we're testing
     * @param dspDTC is the returned diagnostic troubleCode
     * @param dtcInfo contains dtc information to be set
     * @param dTC containing dtc info
     */
    public void setDTCInfo(int nodeAddress, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Spaces are removed and the first four characters are read as hex. Example: "12 34 56"
        // becomes "1234", which is 4660. A code shorter than four characters throws.
        int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
        dtcInfo.setDtcNum(number);
        dTC.setId(dspDTC.getDtcId());
        dTC.setNumber(number);
        dtcInfo.setDtc(dTC);
        DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        if (dspDTC.getFailureType() != null) {
            // The "0X" prefix makes Short.decode read the text as hex. Example: "1A" gives 26.
            // Values above 7FFF exceed the short range and throw.
            String strFailType = "0X" + dspDTC.getFailureType().trim();
            failureType.setNumber(Short.decode(strFailType));
        }
        failureType.setDescription("");
        stImpl
            .getSpecExecStrategy(stHelper.getStUtil().getModuleSpec(nodeAddress))
            .getModuleDTCFormat(nodeAddress, dtcInfo);
        dtcInfo.setFailureType(failureType);
        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
    }
    
     /**
     * Sets DTC Info for readability once DTC is found, for example only valid MDX
     *
     *@param mdxHelper used to look up the DTC in the MDX
     * @param dspDTC is the returned diagnostic troubleCode
     * @param dtcInfo contains dtc information to be set
     * @param dTC containing dtc info
     */
    public void setDTCInfoVw(MdxHelper mdxHelper, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Lookups are tried from the most to the least specific form. Example: "0A12" tries
        // "0A12", then "0A12" again because there is no leading "00", then "A12". "0012" tries
        // "0012", "12", "12".
        String dtcId = dspDTC.getCodeAsString().replace(" ", "").substring(0, 4);
        // try the full four-digit id first
        Dtc dtc = stHelper.validateDTCInMdx(dtcId, mdxHelper, dspDTC);

        if (dtc == null) {
            // cut the first '00'
            dtcId = dtcId.replaceFirst("^00", "");
            dtc = stHelper.validateDTCInMdx(dtcId, mdxHelper, dspDTC);

        }

        if (dtc == null) {
            // cut the leading '0'
            dtcId = dtcId.replaceFirst("^0*", "");
            dtc = stHelper.validateDTCInMdx(dtcId, mdxHelper, dspDTC);
        }
        if (dtc != null) {
            dtcInfo.setDtcNum(dtc.getNumber());
            // The id uses whichever trimmed form matched. Unlike setDTCInfo, the failure type is
            // dereferenced without a null check here.
            dTC.setId("dtc_" + dtcId + dspDTC.getFailureType().trim().toUpperCase(Locale.ENGLISH));
            dTC.setNumber(dtc.getNumber());
            dtcInfo.setDtc(dTC);
            // Only the last failure info's reference is kept. With no entries, no failure type is
            // set.
            for (DtcFailureInfo ft : dtc.getDtcFailureInfo()) {
                dtcInfo.setFailureType(ft.getDtcFtb().getFailureRef());
            }
            dtcInfo.setSaeCode(stHelper.getFormattedCode(dtc.getNumber()).toUpperCase(Locale.US));
        } else {
            //VW only code
            stHelper.setDTCInfoForDtcNotInMdx(dspDTC, dtcInfo, dTC);
            // This id always uses the untrimmed four-character code, not the form tried last.
            String dtcID = "dtc_" + dspDTC.getCodeAsString().replace(" ", "").substring(0, 4)
                    + dspDTC.getFailureType().trim().toUpperCase(Locale.ENGLISH);
            SelfTestApplicationView.getSingleton().addMDXissueToGrafana(mdxHelper, stImpl.getApplication(),
                Integer.toHexString(dspDTC.getModuleAddress()), dtcID);
        }
    }

    /**
     * Starts Routine Command for specific module
     *
     *@param module of the module we want to test
     * @param dtcList based on our need and request
     *@param lstRequest of all On Demand Requests 
     * @param bRetry boolean whether we should retry process or not
     * @return DTC Info List to be seen by module
     */
    private List<DTCInfo> startRTOnModuleFromService(Module module, DtcList dtcList, List<OnDemandDTCInput> lstRequest, boolean bRetry) throws VehicleCommsException {
        int moduleAddr = module.getNodeAddress();
        SpecificationCategory moduleSpec = stUtil.getModuleSpecification(moduleAddr);

        // A fake connection short-circuits before any retrieve-service call.
        if (SelftestUtil.isFakeConnection()) {
            return routineTestHelper.startFakeRTOnModule(module);
        }

        List<DTCInfo> dtcInfoList = new ArrayList<>();
        // A retry restarts the routine and requests results. A first run reads the on-demand DTCs.
        if (bRetry) {
            stImpl.getRetrieveService().retryRoutineStartAndRequestRoutine(lstRequest);
        } else {
            stImpl.getRetrieveService().readOnDemandDiagnosticTroubleCodes(lstRequest);
        }

        VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(
                Common.getModuleNetworkType(module.getNodeAddress(), module.getNetworkType()));
        getOnDemandDTCInfoFromSTService(moduleAddr, dtcInfoList, networkType);

        int routinestat;
        String routineStatus;
        routinestat = stImpl.getRetrieveService().getRoutineStatus();
        // The status depends on the raw routine status, whether the module is GDS, and whether any
        // DTCs were found.
        routineStatus = routineTestHelper.getRoutineStatus(routinestat, moduleSpec == SpecificationCategory.GDS, dtcInfoList.isEmpty());
        LOG.info("Routine status is " + routineStatus);
        // A module that did not respond gets "NoResponse" regardless of the routine status.
        if (stImpl.getRetrieveService().isModuleResponded(moduleAddr, networkType, false)) {
            dtcList.setTestStatus(routineStatus);
        } else {
            dtcList.setTestStatus("NoResponse");
        }
        return dtcInfoList;
    }

    /**
     * Get Delay Before Request Routine Results
     *
     *@param module for which parameters to be extracted
     * @return delay value for routine results
     */
    private int getDelayBeforeReqeuestRoutineResults(Module module) {
        String parameterValue = CommonParamUtils.getModuleParameter(module, "SELF_TEST_TIME_BTWN_START_ROUTINE_AND_1ST_REQ_RESULTS_MS");
        if (parameterValue != null && !parameterValue.isEmpty()) {
            return Integer.parseInt(parameterValue);
        }

        return 0;
    }

    /**
     * Handles exceptions on demand dtc command renders for any exceptions that may occur
     *
     *@param module for which parameters to be handled
     * @param dtcList of DTCs collected
     * @param ex VehicleCommsException containing error message
     * @return a list of DTCInfo to be seen
     */
    private List<DTCInfo> handleOnDemandException(Module module, DtcList dtcList, VehicleCommsException ex) {
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        // A lost device connection is recorded as a cancel from device handling, and the test
        // status is left untouched.
        if (ex.getCause() != null && ex.getCause().getMessage().contains("Unable to obtain device connection")) {
            // For other exceptions if cancel option is chosen in Device handling
            stImpl.setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
        } else if (ex.getMessage().contains("DSP Failed to Extend Session")) {
            LOG.info("Failed to enter extended diagnostic session");
            dtcList.setTestStatus("Test not started");
        } else if (ex.getMessage().contains("DSP Routine Time out")) {
            LOG.info("On-Demand Test did not complete in expected amount of time");
            dtcList.setTestStatus("Failed");
        } else {
            AtomicInteger negVal = new AtomicInteger();
            FdtCommsException fdtEX = getFdtCommsException(module, dtcList, negVal, ex);

            int returnVal = stUtil.failTestAndHandleSelftestExceptions(fdtEX, dtcList, module);
            // 2 means the user chose to retry
            if (returnVal == 2 && !stImpl.isAppStopping()
                    && routineTestHelper.retryRoutine < 3) {
                (routineTestHelper.retryRoutine)++;
                dtcInfoList = performRoutineFromService(module, dtcList);
            } else if (negVal.get() != 0) {
                NRCodeOrError nRCObj = new NRCodeOrError();
                nRCObj.setNegResCode(negVal.get());
                dtcList.setNrcOrError(nRCObj);
            }
            // A retry that finished with "Completed" keeps its status and DTCs, and the
            // exception-derived status is not applied.
            if (dtcList.getTestStatus() != null && dtcList.getTestStatus().equals("Completed")) {
                return dtcInfoList;
            }
            String status = routineTestHelper.setTestStatus(fdtEX, dtcList.getNrcOrError());
            dtcList.setTestStatus(status);
        }
        return dtcInfoList;
    }

    /**
     * get Fdt Comms Exception
     *
     *@param module for which parameters to be handled
     * @param dtcList of DTCs collected
     * @param negVal negative results
     * @param ex VehicleCommsException containing error message
     * Set corresponding Fdt Comms Exception based on VehicleCommsException
     */
    private FdtCommsException getFdtCommsException(Module module, DtcList dtcList, AtomicInteger negVal, VehicleCommsException ex) {
        FdtCommsException fdtEX;
        int nNegCode = 0;
        if (ex.getMessage().contains("DSP Negative Exception")) {
            if (ex.getMessage().contains("NRC:")) {
                boolean bResultResponseError = ex.getMessage().contains("Result NRC:");
                // Takes the text after "NRC:" and drops two more characters, and the rest must be
                // hex digits only. Example: "NRC:0x22" gives "22", which is 34.
                String strErrCode = ex.getMessage().substring(ex.getMessage().indexOf("NRC:") + 4);
                strErrCode = strErrCode.substring(2);
                nNegCode = Integer.parseInt(strErrCode, 16);
                writeNegativeOnDemandLog(module.getNodeAddress(), nNegCode, bResultResponseError);
                routineTestHelper.setNrcRoutineRes(bResultResponseError);
            }
            dtcList.setTestStatus("Failed");
            // nNegCode stays 0 when the message has no "NRC:". The caller treats 0 as "no NRC to
            // record".
            fdtEX = new FdtCommsException(new NegativeResponseException(nNegCode, "Negative Exception"));

        } else if (ex.getMessage().contains("DSP No Response Exception")) {
            boolean bResultResponseError = ex.getMessage().contains("Routine Results");
            routineTestHelper.setNrcRoutineRes(bResultResponseError);
            dtcList.setTestStatus("Test not started");
            fdtEX = new FdtCommsException(new NoResponseException("No Response"));

        } else {
            fdtEX = new FdtCommsException("J2534Exception", ex.getCause());
        }

        negVal.set(nNegCode);
        return fdtEX;
    }


    /**
     * Perform Operator Action from Screen
     *
     *@param module for which parameters to be handled
     */
    private void performOperatorAction(Module module) {
        String routineValue = stImpl.getRoutineValue();
        // These keys use the routine value text exactly as stored, unlike the hex-formatted key
        // used for the result timeout.
        String operatorScreen = "SELF_TEST_" + routineValue + "_OPERATOR_ACTION_SCREEN";
        String waitTimeParam = "SELF_TEST_" + routineValue + "_TIME_BEFORE_OPERATOR_ACTION_POPUP_MS";
        String waitTimeParamValue = CommonParamUtils.getModuleParameter(module, waitTimeParam);

        // The popup runs on its own thread so the routine call below can proceed while the
        // optional delay elapses. The popup is shown only if the routine has not finished by the
        // time the delay ends. The thread writes operatorScreenShown back into this instance.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // An empty parameter means no delay. Otherwise the value must parse as an integer
                // of milliseconds.
                if (!waitTimeParamValue.isEmpty()) {
                    stImpl.delayProcess(Integer.parseInt(waitTimeParamValue));
                }
                if (!bRoutineProcessCompleted) {
                    boolean shown = showOperatorActionScreen(module, operatorScreen);
                    synchronized (RoutineTestServiceCallHelper.this) {
                        if (shown && bRoutineProcessCompleted) {
                            stUtil.closeLastHookupScreenIfFound();
                        } else {
                            operatorScreenShown = shown;
                        }
                    }
                }
            }
        };
        thread.setName("ST-Selftest Routine Action");
        thread.start();
    }

    /**
     * Shows Operator Action Screen
     *
     *@param module for which parameters to be handled
     *@param operatorScreen operator action screen to be shown
     *@return boolean value showing if operator action screen is shown or not
     */
    private boolean showOperatorActionScreen(Module module, String operatorScreen) {
        boolean operatorActionScreenShown = false;
        String popupTitle = Translator.getMessage("operatoractionscreen.popup") + " - " + module.getAcronym();
        HookupPopupHelper hookupPopupHelper = stImpl.getHookupHelper();
        // The popup flags are changed only for this popup and restored afterwards, so later hookup
        // popups keep their previous behaviour.
        boolean oldHideContinue = hookupPopupHelper.getHideContinue();
        boolean oldWaitforHookup = hookupPopupHelper.getWaitForHookup();
        hookupPopupHelper.setHideContinue(true);
        hookupPopupHelper.setWaitForHookup(false);
        List<String> screenNameAndParameter = hookupPopupHelper.getScreenNameAndParameters(operatorScreen, module);
        boolean autoAcknowledge = false;
        operatorActionScreenShown = stUtil.showHookupPopup(popupTitle, hookupPopupHelper, autoAcknowledge, screenNameAndParameter);
        hookupPopupHelper.setHideContinue(oldHideContinue);
        hookupPopupHelper.setWaitForHookup(oldWaitforHookup);
        return operatorActionScreenShown;
    }

    /**
     * Method to Stop Routine Service.
     */
    public void stopRoutineService() {
        try {
            // With no retrieve service there is nothing to stop. A stop failure is only logged.
            if (stImpl.getRetrieveService() != null) {
                stImpl.getRetrieveService().stopRoutine();
            }
        } catch (VehicleCommsException e) {
            LOG.error("Stop Routine Error!" + e);
        }
    }

    /**
     * write Negative On Demand Log
     *
     *@param moduleAddress module address
     *@param nNegResCode negative result codes
     *@param bResultResponseError boolean result response error
     *
     */
    private void writeNegativeOnDemandLog(int moduleAddress, int nNegResCode, boolean bResultResponseError) {
        String strEndErrorMsg = bResultResponseError ? " in Routine Results" : " in Start Routine";
        if (NEGERRORCODE.containsKey(nNegResCode)) {
            LOG.info("Module: {} NRC {} {} {}", Formatters.hex4uc(moduleAddress), Formatters.hex4uc(nNegResCode), NEGERRORCODE.get(nNegResCode), strEndErrorMsg);
        } else {
            LOG.info("Unrecognized Error Code or no response NRC {} {}", Formatters.hex4uc(nNegResCode), strEndErrorMsg);
        }
    }

    /**
     * Asks the user whether to retry the routine when its conditions are not correct
     *
     *@param module current module we're testing
     *@param dtcList list of dtcs
     *@param ex vehicle comms exception
     *@param lstRepeatLst on demand requests to repeat
     *@return list of DTC info
     */
    private List<DTCInfo> retryRoutineCalls(Module module, DtcList dtcList, VehicleCommsException ex, List<OnDemandDTCInput> lstRepeatLst) throws VehicleCommsException {
        List<DTCInfo> dtcInfoList;
        // Everything after "SubCode:" must be a plain decimal integer. Codes 1 to 4 select a
        // specific message, and any other code leaves the second message key empty.
        String strSubErrCode = ex.getMessage().substring(ex.getMessage().indexOf("SubCode:") + 8);
        int nSubNegResCode = Integer.parseInt(strSubErrCode);
        String strMsg1 = "st.ondemand.conditionissue";
        String strMsg2 = "";
        if (nSubNegResCode == 1) {
            strMsg2 = "st.ondemand.keystateissue";
        } else if (nSubNegResCode == 2) {
            strMsg2 = "st.ondemand.ntfaultissue";
        } else if (nSubNegResCode == 3) {
            strMsg2 = "st.ondemand.speedissue";
        } else if (nSubNegResCode == 4) {
            strMsg2 = "st.ondemand.batteryissue";
        }

        String[] messages = new String[] { Translator.getMessage(strMsg1), Translator.getMessage(strMsg2) };
        // After three start attempts the routine fails without asking the user again.
        if (stImpl.getRetrieveService().getStartRoutineCount() < 3) {
            if (SimplePopupRunnable.showPopup(Translator.getMessage("iocontrolfailure.conditionsNotCorrect"), messages,
                "fdt.cancel", "fdt.retry", true)) {
                dtcInfoList = startRTOnModuleFromService(module, dtcList, lstRepeatLst, true);
            } else {
                // cancel
                stImpl.getRetrieveService().stopAllProcess();
                stImpl.getRetrieveService().disconnectComms();
                stImpl.setReturnToModuleSelect(true);
                // The NRC is read as decimal between "NRC:" and " SubCode:". It is used only for
                // this log line. Example: "NRC:34 SubCode:1" logs 34 through hex4uc.
                String strErrCode = ex.getMessage().substring(ex.getMessage().indexOf("NRC:") + 4,
                        ex.getMessage().indexOf(" SubCode:"));
                int nNegResCode = Integer.parseInt(strErrCode);
                LOG.info("NRC {} Conditions Not Correct Received in Start Routine", Formatters.hex4uc(nNegResCode));
                dtcList.setTestStatus("Failed");
                dtcInfoList = new ArrayList<>();
            }
        } else {
            dtcList.setTestStatus("Failed");
            dtcInfoList = new ArrayList<>();
        }
        return dtcInfoList;
    }

}
