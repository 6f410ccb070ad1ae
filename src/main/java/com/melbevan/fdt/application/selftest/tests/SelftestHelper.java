package com.melbevan.fdt.application.selftest.tests;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.module.data.DTCFormatMismatchInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCodeFormatIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.DataIdentifier;
import com.melbevan.dsp.domain.vehicle.module.did.Subfield;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.dsp.domain.vehicle.services.EXTDtcInput;
import com.melbevan.dsp.domain.vehicle.services.FuncRetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.RetrieveDTCInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.TestResponseList;
import com.melbevan.etis.vehicle.beans.evis.VehicleDataValueDataType;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.comms.CommsServicesReadPCM;
import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.hookup.HookupData;
import com.melbevan.fdt.application.core.hookup.TextItem;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.obdprocess.Mode2OBDHelper;
import com.melbevan.fdt.application.selftest.printresult.PrintResultValues;
import com.melbevan.fdt.application.selftest.strategy.ISelftestExecStrategy;
import com.melbevan.fdt.application.selftest.strategy.jv.JVSelftestExecStrategy;
import com.melbevan.fdt.application.selftest.supportedPidsProcess.CommonPidsSupportDataHelper;
import com.melbevan.fdt.application.selftest.tests.fake.FakeSelftestHelper;
import com.melbevan.fdt.application.selftest.tests.routinetest.RoutineTestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.application.selftest.utils.dtc.DTCUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.host.commands.DtcDescriptionMMLCommand;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.TSBDid;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.system.SystemProperties;
import com.melbevan.otx.services.system.SystemPropertyType;
import com.melbevan.otx.services.vehicle.Article;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetServiceBulletinsForDTCs;
import com.melbevan.otx.services.vehicle.command.WriteDataValueToEngineeringData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Parameter;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NetworkType;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.topology.part.DidResponseMessage;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for self-test
 */
public class SelftestHelper extends SelftestCommonHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SelftestHelper.class);

    /**
     * Taken from the SelfTestImpl at construction; it supplies network, protocol and spec lookups,
     * and the exception handler whose return value 2 makes the read methods retry.
     */
    private final SelftestUtil stUtil;
    /**
     * The three helpers are built lazily by their getters; the constructor calls those getters, so
     * the fields are set from then on.
     */
    private Mode2OBDHelper mode2OBDHelper;
    private RoutineTestHelper routineTestHelper;
    private FakeSelftestHelper fakeTestHelper;

    /**
     * Status texts treated as a failed test by checkIfTestStatusFailed and startSNAPSHOTTest.
     * Matching is exact and case-sensitive, so "Negative Response" and "Completed" are not
     * failures.
     */
    private static final List<String> FAILED_STATUS_TEXTS = Arrays.asList(new String[] { "Failed", "NoResponse",
            "Test not started", "Aborted", "Not run", "Fail - Conditions Not Correct" });

    /**
     * Message given to the FdtCommsException wrapper built in each catch block before it is handed
     * to the self-test exception handler.
     */
    public static final String J2534_EXCEPTION = "J2534Exception";
    public static final String ERROR = "error";

    /**
     * Target addresses and DIDs used by getDIDValue: BAT_CHA_DISPL is read from BECM_NODE_ADDRESS,
     * every other DID from PCM_NODE_ADDRESS, and POWRPCK_STATE is decoded from its raw first byte
     * instead of its converted value.
     */
    static final int PCM_NODE_ADDRESS = 0x07E0;
    static final int BECM_NODE_ADDRESS = 0x07E4;
    static final int BAT_CHA_DISPL = 0x4801;
    static final int POWRPCK_STATE = 0x0599;

    /**
     * Set by getDIDValue to true only when a matching DID answer with a unit value was parsed;
     * callers read it through getResponse to tell a real 0 from the 0 returned when nothing was
     * read.
     */
    private boolean response = false;
    /**
     * Hand-off between startHISTORICALTest, which records whether its snapshot request found data,
     * and startSNAPSHOTTest, which folds it into its status and then resets it to false.
     */
    private boolean snapshotFoundInHistoricalTest = false;

    /**
     * Plain value held for simulated runs; only its getter and setter touch it here.
     */
    private int fakeRealTime = 0;

    /**
     * Must be set through setSelftestExecuteStrategy before startCONTTest, startHISTORICALTest,
     * startSNAPSHOTTest or the VW extended data read, because the getter returns it without a null
     * check.
     */
    private ISelftestExecStrategy selftestExecuteStrategy;
    /**
     * startEXTTest sets this back to false before each run.
     */
    private boolean isEXTPresent = false;
    /**
     * Random source for the fake extended-data counters.
     */
    private final Random randomGen = new Random();
    private static final String SELF_TEST_FORD_SAE_DTC_FORMAT = "SELF_TEST_FORD_SAE_DTC_FORMAT";
    /**
     * Module addresses whose F19E and F1A2 responses were already collected, so
     * addResponseF19EAndF1A2 scans the vehicle DID list once per found module until clearMdxList.
     */
    private List<Integer> nodeAddressList = new ArrayList<>();
    /**
     * Collected F19E and F1A2 responses keyed by decimal module address and DID id joined with an
     * underscore; insertion order is kept, so checkMdxMissingListVW logs them in the order found.
     */
    private Map<String, DidResponseMessage> mdxMissingMap = new LinkedHashMap<>();
    private CommonPidsSupportDataHelper commonPidsSupportDataHelper;
    private boolean result = false;
    /**
     * Last RPM check result from the not-ready popup flow; setValidRpmValue can also set it.
     */
    private boolean validRpm = false;
	/**
	 * Per-node DTC format text filled by getDtcFormatFromService, so a node is read from the
	 * vehicle only on its first service lookup.
	 */
	private HashMap<Integer, String> cachedDTCformatMap = new HashMap<>();

	/**
	 * Static, so the flag is shared by every SelftestHelper instance and keeps its value between
	 * runs until reset through the setter.
	 */
	private static boolean offlinePopupShown = false;
	
    public static boolean isOfflinePopupShown() {
		return offlinePopupShown;
	}

	public static void setOfflinePopupShown(boolean offlinePopupShown) {
		SelftestHelper.offlinePopupShown = offlinePopupShown;
	}

	/**
	 * stUtil is assigned before the helper getters run, because getRoutineTestHelper passes it
	 * into the RoutineTestHelper. The getters find their fields still null here, so each helper is
	 * built once and later getter calls return the same object. Mode2OBDHelper receives this
	 * instance before the constructor has finished.
	 */
	public SelftestHelper(SelfTestImpl stImpl) {
        super(stImpl);
        stUtil = stImpl.getSelfTestUtil();
        mode2OBDHelper = getMode2OBDHelper();
        fakeTestHelper = getFakeTestHelper();
        routineTestHelper = getRoutineTestHelper();
        commonPidsSupportDataHelper = getCommonPidSupportDataHelper();
    }

    /*
     * To get util object for selftest
     */
    public SelftestUtil getStUtil() {
        return stUtil;
    }

    public void stopAnyProcess(){
        // Forwards the stop request to the routine test helper when one exists; no other test step
        // is interrupted by this method.
        if(routineTestHelper!=null){
            routineTestHelper.stopAnyProcess();
        }
    }

    /**
     * Resets the map of modules used for all CM DTCs.
     */
    public void initializeParams() {
        // Replaces the inherited module map with an empty one, so entries from an earlier all-CM
        // run are dropped instead of mixed with the new run.
        allCmdtcsModuleMap=new HashMap<>();
    }

    // Get Mode2OBDHelper object
    public Mode2OBDHelper getMode2OBDHelper() {
        if (mode2OBDHelper == null) {
            mode2OBDHelper = new Mode2OBDHelper(this);
        }
        return mode2OBDHelper;
    }

    public CommonPidsSupportDataHelper getCommonPidSupportDataHelper() {
        // Built lazily with the SelfTestImpl, not with this helper.
        if (commonPidsSupportDataHelper == null) {
            commonPidsSupportDataHelper = new CommonPidsSupportDataHelper(getSelfTestImpl());
        }
        return commonPidsSupportDataHelper;
    }

    /**
     * Method to generate fake DTCs
     *
     * @param module  module for which fake dtcs to generate
     * @param dtcList receives the fake test status
     * @return
     */
    public List<DTCInfo> generateFakeDTCs(Module module, DtcList dtcList) {
        // Fake DTCs depend on the module spec and the test id, and the fake status is derived from
        // the test id and the generated list, so dtcList carries that status before the caller
        // stores the codes.
        List<DTCInfo> dtcInfoList = fakeTestHelper.generateSelftestFakeDtcs(module.getSpec(), dtcList.getTestId());

        String testStatus = fakeTestHelper.getFakeTestStatus(dtcList.getTestId(), dtcInfoList);
        dtcList.setTestStatus(testStatus);

        return dtcInfoList;
    }

    public FakeSelftestHelper getFakeTestHelper() {
        if (fakeTestHelper == null) {
            fakeTestHelper = new FakeSelftestHelper(selfTestImpl);
        }
        return fakeTestHelper;
    }

    /**
     * Method help to start Routine test on given modules.
     *
     * @param module CM to perform test
     * @return ModuleDTCInfo
     */
    @SuppressFBWarnings("DM_CONVERT_CASE")
    public ModuleDTCInfo startRoutineTest(Module module, ModuleDTCInfo modDtcs) {
        // Delegates entirely; the routine helper fills and returns the ModuleDTCInfo.
        return routineTestHelper.startRoutineTest(module, modDtcs);
    }

    /**
     * Method help to start the continuous DTC test.
     *
     * @param module CM to perform test
     * @return ModuleDTCInfo
     */
    public ModuleDTCInfo startCONTTest(Module module, ModuleDTCInfo modDtcs) {
        LOG.info("Starting CMDTCs on {} module....", module.getAcronym());
        String str = String.format("Starting CMDTCs on %s module....", module.getAcronym());
        AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), str);

        DtcList dtcList = new DtcList();
        dtcList.setTestId("CONT");
        List<DTCInfo> dtcInfoList;
        // Fake runs clear the static TSB-added flag before generating, so fake bulletins can be
        // attached again for the new codes; real runs hand the read to the exec strategy, which
        // receives this helper to call back into.
        if (SelftestUtil.isFakeConnection()) {
            // Fake Connection and Fake Run.
            FakeSelftestHelper.setFakeDtcsTsbAdded(false);
            dtcInfoList = generateFakeDTCs(module, dtcList);
        } else {
            dtcInfoList = getSelftestExecuteStrategy().reportCONTDTCsFromService(module, dtcList, this);
        }

        // prepareAndUpdateHMI is inherited; it receives the CONT DtcList whose status was set by
        // the fake generator or the service read.
        return prepareAndUpdateHMI(module, modDtcs, dtcList, dtcInfoList);
    }

    public boolean checkGivenRPMHybrid(String testVal1){
        // A new KeyStateCheck is built on every call, so no RPM state is kept here between checks.
        KeyStateCheck keyStateCheck = new KeyStateCheck(this);
        return keyStateCheck.checkRPMvalue(testVal1);
    }

    /**
     * Reads one DID in a single-entry batch and returns it as an int. Each returned entry with a
     * unit value and the requested address sets the result and the response flag; an entry
     * carrying requestOutOfRange sets -1 instead, and a later entry overwrites an earlier one. On
     * a comms exception the error is logged and 0 is returned with the response flag still false.
     */
    public int getDIDValue(int didID) {
        int convertedValue = 0x00;
        // Cleared first, so a true left by an earlier DID read cannot show through getResponse for
        // this call.
        response = false;
        final int negativeResponseVal = -1;
        ServiceProcessor serviceProcessor = getSelfTestImpl().getRetrieveService();
        try {
            // Calls the service to get the DID
            ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
            // BAT_CHA_DISPL is the only DID sent to the BECM address; all others go to the PCM
            // address, both over HS with the GGDS spec.
            if (didID == BAT_CHA_DISPL) {
                readMultiplePIDsInput.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GGDS, BECM_NODE_ADDRESS,
                        didID);
            } else {
                readMultiplePIDsInput.addReadPIDInputData(VehicleNetwork.HS, SpecificationCategory.GGDS, PCM_NODE_ADDRESS,
                        didID);
            }
            serviceProcessor.readPIDByIdentifier(readMultiplePIDsInput);
            List<DSPReadPIDData> readPIDData = serviceProcessor.getReadPIDData();
            for (DSPReadPIDData readPID : readPIDData) {
                if (readPID.getUnitValue() != null && readPID.getPIDAddress() == didID) {
                    if (didID == POWRPCK_STATE) {
                        // POWRPCK_STATE uses the first raw byte as a signed Java byte, e.g. raw
                        // 0x05 gives 5, while bytes 0x80 to 0xFF give negative values.
                        convertedValue = Integer.parseInt(Byte.toString(ByteBuffer.wrap(readPID.getRawByte()).get()));
                    } else {
                        // Other DIDs take the converted value truncated toward zero, e.g. 12.9
                        // gives 12.
                        convertedValue = Double.valueOf(readPID.getConvertedValue()).intValue();
                    }

                    response = true;

                } else if (readPID.getNRC() != null && readPID.getNRC().name().equals("requestOutOfRange")) {
                    // A requestOutOfRange answer leaves the response flag false and returns -1.
                    convertedValue = negativeResponseVal;
                }
            }
        } catch (VehicleCommsException e) {
            LOG.error("get DID value failed", e);
        }
        return convertedValue;
    }

    public boolean getResponse() {
        return response;
    }

    /**
     * Method to check if its required to sort the DTC list for current module by MMLInfo DTCprioritizedList
     *
     * @param module
     * @return
     */
    private boolean isDTCListSortRequired(Module module) {
        // checks the SELF_TEST_MODULE_ORDERS_ITS_DTCS module parameter
        String parameterValue = "";
        // A missing parameter leaves the value empty. Sorting is needed when the value is empty or
        // exactly "false" (case-sensitive), so any other text, such as "true" or "FALSE", keeps
        // the module's own order.
        Parameter parameter = module.getParameter("SELF_TEST_MODULE_ORDERS_ITS_DTCS");
        if (parameter != null) {
            parameterValue = parameter.getValue();
        }
        return (parameterValue.isEmpty() || "false".equals(parameterValue));
    }

    /**
     * Method to help process for historical DTCs.
     *
     * @param module
     * @return
     */
    public ModuleDTCInfo startHISTORICALTest(Module module, ModuleDTCInfo moduleDtcs) {
        LOG.info("Starting Historical test on {} module....", module.getAcronym());
        String str = String.format("Starting Historical test on %s module....", module.getAcronym());
        AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), str);

        // The module's existing lists, or a new list when it has none yet; the HISTORICAL list is
        // appended to this same list object at the end.
        List<DtcList> dtcs = (moduleDtcs.getModuleDtcList() == null) ? new ArrayList<>() : moduleDtcs.getModuleDtcList();
        DtcList dtcList = new DtcList();
        dtcList.setTestId("HISTORICAL");
        List<DTCInfo> dtcInfoListBeforeSnapshot = new ArrayList<>();
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        if (SelftestUtil.isFakeConnection()) {
            // Fake Connection and Fake Run.
            dtcInfoListBeforeSnapshot = generateFakeDTCs(module, dtcList);
        } else {
            dtcInfoListBeforeSnapshot = readHISTORICALDTCsFromService(module, dtcList);
        }
        // Loading current dtc to find ffd with first occurring dtcs
        Map<Module, ModuleDTCInfo> mapSnapShotRequiredData = new HashMap<>();
        // Drops historical codes already present in any earlier list, matched by SAE code, before
        // the snapshot request, so freeze frames are asked for only for codes no earlier test
        // reported.
        removeDuplicateHistoricalDTC(dtcs, dtcInfoListBeforeSnapshot);
        dtcList.setDtcInfoList(dtcInfoListBeforeSnapshot);
        List<DtcList> dtcs1 = new ArrayList<>();
        dtcs1.add(dtcList);
        // A temporary ModuleDTCInfo holding only the HISTORICAL list plus the module's network and
        // hex node address, e.g. 0x7E0 becomes "7e0"; the strategy reads its snapshot request from
        // this wrapper, not from moduleDtcs.
        ModuleDTCInfo moduleDtcs1 = new ModuleDTCInfo();
        moduleDtcs1.setModuleDtcList(dtcs1);
        moduleDtcs1.setNetworkType((module).getNetworkType());
        moduleDtcs1.setPhysicalNetworkName(module.getNetworkType().toString());
        moduleDtcs1.setModuleNodeAddress(Integer.toHexString(module.getNodeAddress()));

        mapSnapShotRequiredData.put(module, moduleDtcs1);
        // The true argument marks the historical snapshot pass; the strategy stores snapshot data
        // on the DTCs inside mapSnapShotRequiredData.
        boolean isSnapshotAvailable = getSelftestExecuteStrategy()
                .startSNAPSHOTTestfromService(true, mapSnapShotRequiredData, this);

        // Saved for startSNAPSHOTTest, which reports INFO_ONLY when either pass found snapshots.
        snapshotFoundInHistoricalTest = isSnapshotAvailable;

        // Copies the wrapper's lists onto moduleDtcs and gathers their codes into dtcInfoList;
        // this replaces moduleDtcs' list for now, and the setModuleDtcList(dtcs) call below puts
        // the original list back.
        addSnapShotDataIntoDtcInfoList(moduleDtcs, dtcInfoList, mapSnapShotRequiredData);
        // Removes duplicates again on the snapshot-enriched list, after sorting it when the module
        // does not order its own codes.
        sortAndRemoveDuplicateHistoricalDTCs(module, dtcs, dtcInfoList);
        // Called for its side effect: a null status becomes "NoResponse" before the list is
        // stored.
        checkIfTestStatusFailed(dtcList);
        dtcList.setDtcInfoList(dtcInfoList);
        // dtcList now holds the enriched codes; adding it to the original dtcs and setting that
        // list back undoes the replacement made by addSnapShotDataIntoDtcInfoList.
        dtcs.add(dtcList);
        moduleDtcs.setModuleDtcList(dtcs);
        // In all-CM-DTC runs the HMI is not updated per test here.
        if (!getSelfTestImpl().getIsAllCMDTCs()) {
            passResultsToHmi(module, dtcList, dtcInfoList, "HISTORICAL");

        }
        return moduleDtcs;
    }

    /**
     * Method to sort and remove duplicates from List of Historical DTCs
     *
     * @param module
     * @param dtcs
     * @param dtcInfoList
     */
    private void sortAndRemoveDuplicateHistoricalDTCs(Module module, List<DtcList> dtcs, List<DTCInfo> dtcInfoList) {
        LOG.info("Received Historic DTC object of size :: " + dtcInfoList.size());
        String str = String.format("Received Historic DTC object of size :: %s", dtcInfoList.size());
        AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), str);

        // Empty lists skip both steps. The sort follows the MML priority order only when
        // isDTCListSortRequired says the module does not order its own codes, and duplicate
        // removal runs after sorting, so the kept order is the sorted one.
        if (!dtcInfoList.isEmpty()) {
            if (isDTCListSortRequired(module)) {
                SelftestUtil.sortDtcListBasedOnMmlInfo(dtcInfoList);
            }
            removeDuplicateHistoricalDTC(dtcs, dtcInfoList);
        }
    }

    /**
     * Method to get DTC snapshot and further details for Historical test.
     *
     * @param moduleDtcs
     * @param dtcInfoList
     */
    public void addSnapShotDataIntoDtcInfoList(ModuleDTCInfo moduleDtcs, List<DTCInfo> dtcInfoList,
                                                Map<Module, ModuleDTCInfo> mapSnapShotRequiredData) {
        // For each entry, moduleDtcs' list is replaced by the entry's list, the DD00 unit and
        // value are copied over, and every code of that list is appended to dtcInfoList. With
        // several entries, the last entry's list and DD00 values stay on moduleDtcs.
        for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
            moduleDtcs.setModuleDtcList(entry.getValue().getModuleDtcList());
            moduleDtcs.setCurrentDD00Unit(entry.getValue().getCurrentDD00Unit());
            moduleDtcs.setCurrentDD00Value(entry.getValue().getCurrentDD00Value());
            for (DtcList dtcListsnapshot : moduleDtcs.getModuleDtcList()) {
                dtcInfoList.addAll(dtcListsnapshot.getDtcInfoList());
            }
        }
    }

    private boolean isDTCInfoFound(List<DTCInfo> existingDtcInfoList, DTCInfo dtcHistory) {
        // A match needs both SAE codes non-null and DTCInfo.compareTo returning 0, so entries
        // without an SAE code never count as duplicates; the search stops at the first match.
        boolean bDTCFound = false;
        for (DTCInfo existingDtcInfo : existingDtcInfoList) {
            if (dtcHistory.getSaeCode() != null && existingDtcInfo.getSaeCode() != null
                    && existingDtcInfo.compareTo(dtcHistory) == 0) {
                bDTCFound = true;
                break;
            }

        }

        return bDTCFound;
    }

    /**
     * Method to check for the duplicate DTC and remove it from history DTC's
     *
     * @param dtcs
     * @param histDtcInfoList
     */
    private void removeDuplicateHistoricalDTC(List<DtcList> dtcs, List<DTCInfo> histDtcInfoList) {

        // Matches are collected first and removed afterwards, because removing from
        // histDtcInfoList while iterating it would throw ConcurrentModificationException; each
        // remove drops the first element equal to the duplicate.
        List<DTCInfo> duplicateDtcInfoList = new ArrayList<>();
        for (DTCInfo dtcHistory : histDtcInfoList) {
            boolean bDTCFound = false;
            // A code counts as a duplicate when any list already on the module, whatever its test
            // id, contains it.
            for (DtcList dtcData : dtcs) {
                if (isDTCInfoFound(dtcData.getDtcInfoList(), dtcHistory)) {
                    bDTCFound = true;
                    break;
                }
            }
            if (bDTCFound) {
                duplicateDtcInfoList.add(dtcHistory);
            }

        }

        for (DTCInfo dtcDupInfo : duplicateDtcInfoList) {
            histDtcInfoList.remove(dtcDupInfo);
        }
    }

    /**
     * Reads first and last freeze frame data for modules supporting DTC format 04,
     * otherwise invokes Mode2OBDHelper.readMode2DTCs.
     *
     * @param module CM to perform test
     * @return ModuleDTCInfo
     */
    public ModuleDTCInfo startMODE2Test(Module module, ModuleDTCInfo modDtcs) {


        // Runs before either branch, so both the freeze-frame read and the Mode 2 read start after
        // the session clear or ECU reset.
        stUtil.clearAllSessionsOrResetECUs();

        LOG.info("Starting MODE2 test on {} module....", module.getAcronym());
        String str = String.format("Starting MODE2 test on %s module....", module.getAcronym());
        AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), str);

        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        // Format 04 modules of manufacturers outside the JV list get the first/last freeze frame
        // read, which merges snapshots into the existing HISTORICAL and CONT entries and returns
        // the same modDtcs; all other modules go to the Mode 2 helper. supportsFormat04DTC may
        // read the node from the vehicle on its first lookup.
        if (!JVSelftestExecStrategy.getJvManufacturers().contains(vehicleData.getVehicleManufacturer())
                        && supportsFormat04DTC(module.getNodeAddress())) {
            readFirstLastFreezeFrame(module,modDtcs);
            return modDtcs;
        } else {
            return mode2OBDHelper.readMode2DTCs(module, modDtcs);
        }
    }

    /**
     * Request for Mode 7 DTCs
     *
     * @param module
     * @param modDtcs
     * @return
     */
    public ModuleDTCInfo startMODE7Test(Module module, ModuleDTCInfo modDtcs) {

        LOG.info("Starting MODE7 test on {} module....", module.getAcronym());
        String str = String.format("Starting MODE7 test on %s module....", module.getAcronym());
        AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), str);

        // Appends a new MODE7 list to the module's existing lists, creating the outer list when
        // the module has none yet.
        List<DtcList> dtcs = (modDtcs.getModuleDtcList() == null) ? new ArrayList<>() : modDtcs.getModuleDtcList();
        DtcList dtcList = new DtcList();
        dtcList.setTestId("MODE7");
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        if (SelftestUtil.isFakeConnection()) {
            // Fake Connection and Fake Run.
            dtcInfoList = generateFakeDTCs(module, dtcList);
        } else {
            dtcInfoList = readMode7DTCs();
        }
        dtcList.setDtcInfoList(dtcInfoList);
        dtcs.add(dtcList);
        modDtcs.setModuleDtcList(dtcs);
        LOG.debug("Printing the  result  before sending to HMI for module  :: {} :: for test :: {}",
            module.getAcronym(), "MODE7");
        LOG.debug(PrintResultValues.printRevisedTestResults(modDtcs.getModuleDtcList(), module.getAcronym()));
        passResultsToHmi(module, dtcList, dtcInfoList, "MODE7");
        return modDtcs;
    }

    /**
     * Method to request permanent DTCs
     *
     * @param module
     * @return
     */
    public ModuleDTCInfo startMODEATest(Module module, ModuleDTCInfo modDtcs) {
        LOG.info("Starting MODE10 test on {} module.", module.getAcronym());
        String str = String.format("Starting MODE10 test on %s module.", module.getAcronym());
        AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), str);
        // Same append pattern as MODE7; the MODEA tag makes passResultsToHmi map DTC_PRESENT to
        // INFO_ONLY.
        List<DtcList> dtcs = (modDtcs.getModuleDtcList() == null) ? new ArrayList<>() : modDtcs.getModuleDtcList();
        DtcList dtcList = new DtcList();
        dtcList.setTestId("MODEA");
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        if (SelftestUtil.isFakeConnection()) {
            // Fake Connection and Fake Run.
            dtcInfoList = generateFakeDTCs(module, dtcList);
        } else {
            // The permanent read sets the list's status to "Completed" or "Negative Response"
            // unless it fails with an exception.
            dtcInfoList = readModeADTCsFromService(module, dtcList);
        }
        dtcList.setDtcInfoList(dtcInfoList);
        dtcs.add(dtcList);
        modDtcs.setModuleDtcList(dtcs);
        LOG.debug("Printing the  result  before sending to HMI for module  :: {} :: for test :: {}",
            module.getAcronym(), "MODEA");
        LOG.debug(PrintResultValues.printRevisedTestResults(modDtcs.getModuleDtcList(), module.getAcronym()));
        passResultsToHmi(module, dtcList, dtcInfoList, "MODEA");
        return modDtcs;
    }

    /**
     * Extended data test
     *
     * @param module
     * @param modDtcs
     * @return
     */
    public ModuleDTCInfo startEXTTest(Module module, ModuleDTCInfo modDtcs) {

        // The whole step is skipped for VW, which gets no EXT result here; VW extended data is
        // read by readExtendedDataForVW from startSNAPSHOTTest when its system property is
        // enabled.
        if (!CommsServicesReadPCM.isVw()) {
            List<DTCInfo> dtcInfoListUpdated = new ArrayList<>();
            TestStatus testStatus = TestStatus.NO_DTC;
            // Reset so a flag left from an earlier module cannot turn this module's status into
            // INFO_ONLY.
            isEXTPresent = false;

            if (!SelftestUtil.isFakeConnection()) {
                // Real Connection and Real Run.
                readEXTDtcsFromService(modDtcs, dtcInfoListUpdated);
            } else {
                // Fake Connection and Fake Run.
                generateFakeExDTC(modDtcs);
            }
            // Copies counters from freshly read EXT entries into matching codes of every list on
            // the module; in fake runs dtcInfoListUpdated stays empty, because the counters were
            // already written directly.
            updateDtcWithExtendedData(dtcInfoListUpdated, modDtcs.getModuleDtcList());
            // INFO_ONLY when any code received extended data, otherwise NO_DTC.
            if(isEXTPresent){
                testStatus = TestStatus.INFO_ONLY;
            }
            passResultsToHmi(module, "EXT", testStatus);
        }
        return modDtcs;
    }

    /**
     * Method to be called if Simulation mode is enabled. Method to generate fake EXT data.
     *
     * @param modDtcs
     */
    public void generateFakeExDTC(ModuleDTCInfo modDtcs) {
        // Only CONT codes get fake data. Each receives a new map with one entry per counter key,
        // each value drawn from 0 to 126 because nextInt's bound 0x7F is exclusive. Any CONT code
        // at all sets isEXTPresent, so the EXT status becomes INFO_ONLY.
        List<Integer> counterKey = Arrays.asList(0x01, 0x02, 0x03, 0x04, 0x10, 0x11, 0x12);

        for (DtcList modDtcList : modDtcs.getModuleDtcList()) {
            String testId = modDtcList.getTestId();
            if (testId.equals("CONT")) {
                for (DTCInfo dtcinfo : modDtcList.getDtcInfoList()) {
                    Map<Integer,Integer> counterValueMap = new HashMap<>();
                    for (int key : counterKey) {
                        int dtcMinRange = 0;
                        int dtcMaxRange = 0x7F;
                        int numberOfDtcs = randomGen.nextInt(0x7F);
                        counterValueMap.put(key, numberOfDtcs);
                    }
                    dtcinfo.setCounterValueMap(counterValueMap);
                    isEXTPresent = true;
                }
            }
        }
    }

    private void readEXTDtcsFromService(ModuleDTCInfo modDtcs, List<DTCInfo> dtcInfoList) {
        List<DtcList> dtcList = modDtcs.getModuleDtcList();
        // The node address is stored as a hex string, e.g. "7e0" parses to 2016.
        int moduleNodeAddress = Integer.parseInt(modDtcs.getModuleNodeAddress(), 16);

        for (DtcList dtcList1 : dtcList) {

            if (dtcList1.getDtcInfoList() != null && dtcList1.getTestId() != null) {
                // Extended data is requested only for codes from the CONT list, with one service
                // request per code.
                if ("CONT".equals(dtcList1.getTestId())) {

                    for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
                        EXTDtcInput extDTCInput = getEXTInputData(dtcInfo, moduleNodeAddress, modDtcs.getNetworkType());
                        try {
                            // invoke service
                            ServiceProcessor serviceProcessor = selfTestImpl.getRetrieveService();
                            // The read-back takes what the shared service holds after this
                            // request, so each code's data is loaded before the next request is
                            // sent.
                            serviceProcessor.readEXTDiagnosticTroubleCodes(extDTCInput);
                            // Load data from service
                            DTCInfo dtcInfo1 = loadEXTDtcDataFromService(moduleNodeAddress, modDtcs.getNetworkType());
                            dtcInfoList.add(dtcInfo1);
                        }
                        catch (VehicleCommsException e) {
                            // A failed request is logged and the loop goes on with the next code,
                            // which simply gets no extended data.
                            LOG.error("Error Reading EXT DTC data", e);
                        }
                    }
                }
            }
        }
    }

    private DTCInfo loadEXTDtcDataFromService(int moduleNodeAddress, NetworkType networkType) {
        DTCInfo dtcInfo = new DTCInfo();

        // Builds one DTCInfo. When the service returns several codes, each pass overwrites the
        // same object, so the last code wins; when it returns none, the DTCInfo keeps a null SAE
        // code, which addEXTdataToExistingDtcList ignores.
        if (!SelftestUtil.isFakeConnection()) {
            VehicleNetwork vehicleNetwork = DSPServiceUtils.getVehicleNetworkValue(Common
                    .getModuleNetworkType(moduleNodeAddress, networkType));
            List<DiagnosticTroubleCode> lstDSPDTC = getSelfTestImpl().getRetrieveService()
                    .getDiagnosticTroubleCodes("DSP_EXTENDED", moduleNodeAddress, vehicleNetwork);

            for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
                Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);

                // The DTC number is the first four hex digits after removing spaces, e.g. "C1 23
                // 45" gives "C123", which is 49443.
                int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
                dtcInfo.setDtcNum(number);
                dTC.setId(dspDTC.getDtcId());
                dTC.setNumber(number);

                dtcInfo.setDtc(dTC);
                // The status text is hex without a prefix, e.g. "2F" decodes to 47.
                String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
                int statusByteValue = Integer.decode(strStatusByte);

                // Set the status byte
                dtcInfo.setStatusByteDesc(statusByteValue);
                DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
                failureType.setDescription("");
                // Without a failure type from the service, the proxy's number stays unset; with
                // one, e.g. "1A" becomes 26.
                if (dspDTC.getFailureType() != null) {

                    String strFailType = "0X" + dspDTC.getFailureType().trim();
                    failureType.setNumber(Short.decode(strFailType));
                }
                dtcInfo.setFailureType(failureType);
                // Set the Text code
                dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
                dtcInfo.setDtcSnapshot(null);
                // This counter map is what addEXTdataToExistingDtcList later copies onto matching
                // codes.
                dtcInfo.setCounterValueMap(dspDTC.getCounterValueMap());
            }
        }
        return dtcInfo;
    }

    /**
     * Method to prepare data to be sent to service as input
     *
     * @param dtcInfo
     * @param moduleNodeAddress
     * @return
     */
    private EXTDtcInput getEXTInputData(DTCInfo dtcInfo, int moduleNodeAddress, NetworkType networkType) {
        // Splits the DTC number into its high and low bytes through a four-digit hex string, e.g.
        // 0xC123 gives "C123", then 0xC1 (193) and 0x23 (35). The number is expected to fit in 16
        // bits, and dtcInfo must already have a failure type, since its number is read without a
        // check.
        String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());
        int dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
        int dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
        return new EXTDtcInput(moduleNodeAddress, getStUtil().getVehicleNetworkValue(moduleNodeAddress, networkType),
                dtcNumber1, dtcNumber2, dtcInfo.getFailureType().getNumber());
    }

    /**
     * Method to update DTC with extended data and Failure Counter Value
     *
     * @param dtcInfoListUpdated
     * @param dtcList
     */

    private void updateDtcWithExtendedData(List<DTCInfo> dtcInfoListUpdated, List<DtcList> dtcList ) {

        // Lists with no codes or no test id are skipped; every other list, not only CONT, can
        // receive counters when one of its codes matches a read entry.
        for (DtcList dtcList1 : dtcList) {

            if (dtcList1.getDtcInfoList() != null && dtcList1.getTestId() != null) {
                for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
                    addEXTdataToExistingDtcList(dtcInfoListUpdated, dtcInfo);
                }
            }
        }
    }

    /**
     * Method to update extended data into all DTCReported lists
     *
     * @param dtcInfoListUpdated
     * @param dtcInfo
     */
    private void addEXTdataToExistingDtcList(List<DTCInfo> dtcInfoListUpdated, DTCInfo dtcInfo) {

        // A match needs the same SAE code, status byte and failure type number. Counters are
        // copied only when the read entry has some and the target has none, so existing counters
        // are never overwritten; each copy sets isEXTPresent. Both counter maps must be non-null.
        for (DTCInfo dtcInfoUpdated : dtcInfoListUpdated) {
            if (dtcInfoUpdated.getSaeCode() != null && dtcInfoUpdated.getSaeCode().equals(dtcInfo.getSaeCode())
                    && dtcInfoUpdated.getStatusByteDesc() == dtcInfo.getStatusByteDesc()
                    && dtcInfoUpdated.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber()) {
                if ((!dtcInfoUpdated.getCounterValueMap().isEmpty()) && (dtcInfo.getCounterValueMap().isEmpty())) {
                    isEXTPresent = true;
                    dtcInfo.setCounterValueMap(dtcInfoUpdated.getCounterValueMap());
                }
            }
        }
    }

    public RetrieveDTCInput getDTCInputRequest(Module module, boolean bHistoricalDTC) {
        // The request carries the GGDS flag from the module protocol and whether historical codes
        // are wanted.
        VehicleNetwork networkType = stUtil.getVehicleNetworkValue(module.getNodeAddress(), module.getNetworkType());
        return new RetrieveDTCInput(module.getNodeAddress(), networkType, isGGDSModule(module.getNodeAddress()),
                bHistoricalDTC);
    }

    // For Selftest always consider GGDS module unless GDS CAN - For Communication
    // purposes only
    public boolean isGGDSModule(int moduleAddr) {
        String strProtocol = stUtil.getModuleProtocol(moduleAddr);
        return !strProtocol.equalsIgnoreCase("GDS-CAN");
    }

    public List<DTCInfo> reportCONTDTCsFromService(Module module, DtcList dtcList) {
        // Loads the codes first and then classifies the module's answer as negative response, no
        // response or completed. The GGDS flag passed to the loader makes it clear status bit 4
        // only for GGDS modules.
        List<DTCInfo> dtcInfoList = new ArrayList<>();

        // The network is resolved before the try, so the catch block can use it to mark the module
        // as not responding.
        VehicleNetwork networkType = DSPServiceUtils
                .getVehicleNetworkValue(
                        Common.getModuleNetworkType(
                                module.getNodeAddress(),
                                module.getNetworkType()));
        try {
            // invoke service
            int moduleAddr = module.getNodeAddress();

            List<RetrieveDTCInput> lstReq = new ArrayList<>();
            lstReq.add(getDTCInputRequest(module, false));

            ServiceProcessor serviceProcessor = selfTestImpl.getRetrieveService();
            serviceProcessor.readDiagnosticTroubleCodes(lstReq);

            // Load data from service
            loadDTCDataFromService(dtcInfoList, moduleAddr, isGGDSModule(moduleAddr), false, networkType);

            // Negative Response
            ServiceProcessor retrieveService = selfTestImpl.getRetrieveService();
            // A negative answer is checked before the no-response test; the module's earlier
            // no-response record is cleared and NRCHandler supplies the NRC text.
            if (retrieveService
                    .isModuleRespondNegative(moduleAddr, networkType, "DSP_CONTDTC")) {

                clearModuleNoResponse(Integer.toHexString(module.getNodeAddress()),module.getNetworkType());
                dtcList.setTestStatus("Negative Response");
                dtcList.setNrcOrError(NRCHandler.checkOTANRCs(selfTestImpl.getRetrieveService(), module));
            }
            // No Response
            else if (!retrieveService.isModuleResponded(moduleAddr, networkType, false)) {
                // Only this branch and the catch block record the module as not responding in the
                // virtual network.
                dtcList.setTestStatus("NoResponse");
                // update selected node monitor list
                VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()),networkType);
            } else {
                // A normal answer removes any no-response entry for this module from the EVIS test
                // responses.
                clearModuleNoResponse(Integer.toHexString(module.getNodeAddress()),module.getNetworkType());
                dtcList.setTestStatus("Completed");
            }
        } catch (VehicleCommsException e) {
            // update selected node monitor list
            VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()),networkType);
            LOG.error(ERROR, e);
            // A lost device connection cancels device handling and returns an empty list without
            // calling the exception handler; the exception must have a cause with a message here.
            if (e.getCause().getMessage().contains("Unable to obtain device connection")) {
                selfTestImpl.setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
                return new ArrayList<>();
            }
            // The handler receives a new DtcList, so dtcList keeps whatever status it had before
            // the exception.
            int retval = stUtil.failTestAndHandleSelftestExceptions(new FdtCommsException(J2534_EXCEPTION,
                    e.getCause()),
                    new DtcList());
            // 2 requests a retry
            if (retval == 2) {
                LOG.debug("Retry reportCONTDTCsFromService..");
                // A retry is a recursive call with the same dtcList and a fresh result list, so
                // codes loaded before the failure are not carried over; it repeats as long as the
                // handler keeps returning 2.
                return reportCONTDTCsFromService(module, dtcList);
            }
        }
        // Any other handler result returns the codes loaded before the exception, if any.
        return dtcInfoList;
    }

    private List<DTCInfo> readHISTORICALDTCsFromService(Module module, DtcList dtcList) {
        // Same flow as reportCONTDTCsFromService with the historical request flag and result key.
        // Status bit 4 is never masked here, and a negative answer is also recorded in the virtual
        // network.
        List<DTCInfo> dtcInfoList = new ArrayList<>();

        VehicleNetwork networkType = DSPServiceUtils
                .getVehicleNetworkValue(
                        Common.getModuleNetworkType(
                                module.getNodeAddress(),
                                module.getNetworkType()));
        try {
            // invoke service
            int moduleAddr = module.getNodeAddress();

            List<RetrieveDTCInput> lstReq = new ArrayList<>();
            lstReq.add(getDTCInputRequest(module, true));

            ServiceProcessor serviceProcessor = selfTestImpl.getRetrieveService();
            serviceProcessor.readDiagnosticTroubleCodes(lstReq);

            // Load data from service
            loadDTCDataFromService(dtcInfoList, moduleAddr, false, true, networkType);

            // Negative Response
            ServiceProcessor retrieveService = selfTestImpl.getRetrieveService();
            if (retrieveService.isModuleRespondNegative(moduleAddr, networkType,
                    "DSP_HISTORICAL")) {

                clearModuleNoResponse(Integer.toHexString(module.getNodeAddress()),module.getNetworkType());
                dtcList.setTestStatus("Negative Response");
                dtcList.setNrcOrError(NRCHandler.checkOTANRCs(selfTestImpl.getRetrieveService(), module));
                // update selected node monitor list
                VirtualNetworkHelper.updateModuleNegativeResponse(module.getNodeAddress(), networkType);
            }
            // No Response
            else if (!retrieveService.isModuleResponded(moduleAddr, networkType, false)) {
                dtcList.setTestStatus("NoResponse");
                // update selected node monitor list
                VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()), networkType);
            } else {
                clearModuleNoResponse(Integer.toHexString(module.getNodeAddress()),module.getNetworkType());
                dtcList.setTestStatus("Completed");
            }
        } catch (VehicleCommsException e) {
            // update selected node monitor list
            VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()), networkType);
            LOG.error(ERROR, e);
            if (e.getCause().getMessage().contains("Unable to obtain device connection")) {
                selfTestImpl.setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
                return new ArrayList<>();
            }
            int retval = stUtil.failTestAndHandleSelftestExceptions(new FdtCommsException(J2534_EXCEPTION,
                    e.getCause()),
                    new DtcList());
            // 2 requests a retry
            if (retval == 2) {
                LOG.debug("Retry readHISTORICALDTCsFromService..");
                // Each retry sends the historical request again from the start.
                return readHISTORICALDTCsFromService(module, dtcList);
            }
        }
        return dtcInfoList;
    }

    /**
     * Process to load DTC data from services
     *
     * @param dtcInfoList    :List of DTCInfo
     * @param moduleAddr
     * @param bGGDScont      : boolean
     * @param bHistoricalDTC : reads historical instead of continuous DTCs
     * @param networkType
     */
    public void loadDTCDataFromService(List<DTCInfo> dtcInfoList, int moduleAddr, boolean bGGDScont,
            boolean bHistoricalDTC, VehicleNetwork networkType) {
        // Reads the parsed codes that the last request left in the retrieve service under
        // "DSP_HISTORICAL" or "DSP_CONTDTC", so the matching read request must run first.
        List<DiagnosticTroubleCode> lstDSPDTC = selfTestImpl.getRetrieveService()
                .getDiagnosticTroubleCodes(
                        bHistoricalDTC
                                ? "DSP_HISTORICAL"
                                : "DSP_CONTDTC",
                        moduleAddr, networkType);
        for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
            DTCInfo dtcInfo = new DTCInfo();
            // The spec exec strategy chosen by the module spec fills the number, the Dtc proxy and
            // the SAE code, and receives the SelftestHelper held by SelfTestImpl to work with.
            Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
            // Calls Spec Strategy for the SAE Code
            selfTestImpl.getSpecExecStrategy(stUtil.getModuleSpec(moduleAddr)).setDTCInfo(moduleAddr,
                    selfTestImpl.getSelftestHelper(), dspDTC, dtcInfo, dTC);
            // E.g. "5F" decodes to 0x5F; with the GGDS mask applied it becomes 0x4F.
            String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
            int statusByteValue = Integer.decode(strStatusByte);
            // For GGDS tests filter unwanted status bits if needed
            if (bGGDScont) {
                // CONT - ignore bit 4.
                // MMLInfo -- bit 4 --Test failed Since Last Code Clear.
                statusByteValue &= 0xEF;
            }
            // Set the status byte
            dtcInfo.setStatusByteDesc(statusByteValue);
            // The snapshot is left null so the later snapshot and freeze-frame steps can attach
            // data; setDTCinfoSnapshot creates the list when it is null.
            dtcInfo.setDtcSnapshot(null);

            dtcInfoList.add(dtcInfo);
        }
    }

    /**
     * Method to prepare DTC for VW module
     *
     * @param moduleAddr
     * @param dspDTC
     * @param dtcInfo
     * @param dTC
     */
    public void createDTCInfo(int moduleAddr, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Without an MDX helper for the module, the code is still listed, but with the translated
        // unknown text as its SAE code.
        MdxHelper mdxHelper = Common.getMDXHelper(moduleAddr, selfTestImpl.getApplication());
       if (mdxHelper != null) {
            setDTCInfoforVW(mdxHelper, dspDTC, dtcInfo, dTC);
        } else {
            LOG.debug("VW mdx is unavailable - setting up dtc info without MDX");
            setDTCInfoForDtcNotInMdx(dspDTC, dtcInfo, dTC);
        }
    }

    /**
     *
     * @param nodeAddress
     * @param dspDTC
     * @param dtcInfo
     * @param dTC
     */
    public void setDTCInfo(int nodeAddress, DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
         // Number, proxy id and failure type follow the same parsing as the EXT load, e.g. "C1 23"
         // gives 0xC123.
         int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
         dtcInfo.setDtcNum(number);
         dTC.setId(dspDTC.getDtcId());
         dTC.setNumber(number);

         dtcInfo.setDtc(dTC);
         DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
         failureType.setDescription("");
         if (dspDTC.getFailureType() != null) {

             String strFailType = "0X" + dspDTC.getFailureType().trim();
             failureType.setNumber(Short.decode(strFailType));
         }
         // All-CM runs ask the spec strategy for the format through getDTCFormat, single-module
         // runs through getModuleDTCFormat. This helper's own getDtcFormat asks VirtualNetwork
         // directly, while getModuleDtcFormat goes through supportsFormat04DTC with its MML and
         // service fallback.
         if(selfTestImpl.getIsAllCMDTCs()) {
        	// Set the DTC format
             selfTestImpl.getSpecExecStrategy(getStUtil().getModuleSpec(nodeAddress)).getDTCFormat(nodeAddress, dtcInfo);
         }else {
        	// Set the DTC format
             selfTestImpl.getSpecExecStrategy(getStUtil().getModuleSpec(nodeAddress)).getModuleDTCFormat(nodeAddress, dtcInfo);
         }
         dtcInfo.setFailureType(failureType);
         // Set the Text code
         dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
    }

    /**
     *
     * @param module
     * @param dtcList
     * @param dtcInfoList
     * @param testID
     */
    @Override
    public void passResultsToHmi(Module module, DtcList dtcList, List<DTCInfo> dtcInfoList, String testID) {
        // Status precedence starts with NO_DTC or DTC_PRESENT by list emptiness; a failed status
        // text gives FAILED, otherwise "Negative Response" gives NEG_RESPONSE. A list marked not
        // to show codes overrides both with INFO_ONLY, and DTC_PRESENT is then remapped for
        // HISTORICAL and MODEA. E.g. HISTORICAL with two codes and "Completed" ends as
        // HIST_DTC_PRESENT.
        LOG.debug("The test status set is :: {} for test:: {}", dtcList.getTestStatus(), testID);
        // initialize the dtc Status local variable
        TestStatus dtcStatus = dtcInfoList.isEmpty() ? TestStatus.NO_DTC : TestStatus.DTC_PRESENT;

        // Must run before the equals call below: it turns a null status into "NoResponse", which
        // also makes the result FAILED.
        if (checkIfTestStatusFailed(dtcList)) {
            dtcStatus = TestStatus.FAILED;
        } else if (dtcList.getTestStatus().equals("Negative Response")) {
            dtcStatus = TestStatus.NEG_RESPONSE;
        }
        if (!dtcList.isShowDtc()) {
            dtcStatus = TestStatus.INFO_ONLY;
        }
        dtcStatus = getDTCStatusForHistoricalAndModeA(testID, dtcStatus);
        // Forwards to the inherited three-argument overload with the test id.
        passResultsToHmi(module, testID, dtcStatus);
    }

    /**
     * Only DTC_PRESENT changes: HISTORICAL becomes HIST_DTC_PRESENT and MODEA becomes INFO_ONLY;
     * every other test id and status passes through.
     */
    private TestStatus getDTCStatusForHistoricalAndModeA(String testID, TestStatus dtcStatus) {
        TestStatus localStatus = dtcStatus;
        if (localStatus.equals(TestStatus.DTC_PRESENT)) {
            if ("HISTORICAL".equals(testID)) {
                localStatus = TestStatus.HIST_DTC_PRESENT;
            } else if ("MODEA".equals(testID)) {
                // Mode A is just Information. Do not interpret as a Best Practice violation
                localStatus = TestStatus.INFO_ONLY;
            }
        }
        return localStatus;
    }

    /**
     * Changes the list as well as answering, so after any call the list has a non-null status.
     */
    private boolean checkIfTestStatusFailed(DtcList dtcList) {
        // set test status to No response in case if its null
        if (dtcList.getTestStatus() == null) {
            dtcList.setTestStatus("NoResponse");
        }
        return FAILED_STATUS_TEXTS.contains(dtcList.getTestStatus());
    }

    private List<DTCInfo> readMode7DTCs() {

        return new ArrayList<>();
    }

    private void parsePermanentDTC(int moduleAddr, List<DTCInfo> dtcInfoList, Module module) {

        // moduleAddr is the OBD address used for the result lookup, while the network type comes
        // from the module's own address and type.
        VehicleNetwork networkType = DSPServiceUtils
                .getVehicleNetworkValue(
                        Common.getModuleNetworkType(
                                module.getNodeAddress(),
                                module.getNetworkType()));

        List<DiagnosticTroubleCode> lstDSPDTC = selfTestImpl.getRetrieveService()
                .getDiagnosticTroubleCodes("DSP_PERMANENT", moduleAddr, networkType);

        for (DiagnosticTroubleCode dspDTC : lstDSPDTC) {
            Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
            DTCInfo dtcInfo = new DTCInfo();
            int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
            dtcInfo.setDtcNum(number);
            dTC.setId(dspDTC.getDtcId());
            dTC.setNumber(number);

            dtcInfo.setDtc(dTC);
            DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
            failureType.setDescription("");
            // The format is looked up first because only format "04" codes get a failure type
            // number and a status byte; other formats keep the proxy's unset failure number and no
            // status byte set here.
            selfTestImpl.getSpecExecStrategy(module.getSpec()).getModuleDTCFormat(moduleAddr, dtcInfo);
            if (dtcInfo.getDtcFormat() != null && dtcInfo.getDtcFormat().equals("04")) {
                if (dspDTC.getFailureType() != null) {

                    String strFailType = "0X" + dspDTC.getFailureType().trim();
                    failureType.setNumber(Short.decode(strFailType));
                }

                // Set the status byte
                String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
                int statusByteValue = Integer.decode(strStatusByte);
                // MMLInfo -- bit 4 --Test failed Since Last Code Clear.
                // Ignore this bit when the Status byte is being displayed
                statusByteValue &= 0xEF;
                dtcInfo.setStatusByteDesc(statusByteValue);
            }
            dtcInfo.setFailureType(failureType);
            // Set the Text code
            dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
            dtcInfo.setDtcSnapshot(null);
            dtcInfoList.add(dtcInfo);
        }
    }

    private List<DTCInfo> readModeADTCsFromService(Module module, DtcList dtcList) {
        LOG.debug("ReadModeA DTC from Service enter...");
        List<DTCInfo> dtcInfoList = new ArrayList<>();

        // Clears sessions or resets ECUs before the permanent read, as the Mode 2 step does.
        stUtil.clearAllSessionsOrResetECUs();

        FuncRetrieveDTCInput request = new FuncRetrieveDTCInput();
        int moduleAddr = module.getNodeAddress();

        // Always considered OBD module to be GGDS unless GDS module
        SpecificationCategory moduleSpec = SpecificationCategory.GGDS;
        String strProtocol = stUtil.getModuleProtocol(moduleAddr);
        if (strProtocol.equalsIgnoreCase("GDS-CAN")) {
            moduleSpec = SpecificationCategory.GDS;
        }

        // The network type is computed from the real module address before moduleAddr is replaced
        // by its OBD address, which the request, the parse and the negative-response check then
        // use.
        VehicleNetwork networkType = stUtil.getVehicleNetworkValue(moduleAddr, module.getNetworkType());
        moduleAddr = SelftestUtil.getobdAddress(moduleAddr);
        request.addFuncRetrieveInputData(networkType, moduleSpec, moduleAddr);
        try {
            final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

            // Ford or Lincoln modules with format 04 codes use the UDS permanent read; all others,
            // including when no current vehicle is available, use the functional permanent read.
            if (vehicleData != null && (vehicleData.getVehicleManufacturer() == VehicleManufacturer.FORD
                    || vehicleData.getVehicleManufacturer() == VehicleManufacturer.LINCOLN)
                    && supportsFormat04DTC(module.getNodeAddress())) {
                selfTestImpl.getRetrieveService().readUDSPermanentDiagnosticTroubleCodes(request);
            } else {
                selfTestImpl.getRetrieveService().readPermanentDiagnosticTroubleCodesFunctional(request);
            }
            // Load data from service
            parsePermanentDTC(moduleAddr, dtcInfoList, module);

            // Negative Response
            ServiceProcessor retrieveService = selfTestImpl.getRetrieveService();
            // There is no no-response branch here: the list is marked either "Negative Response"
            // or "Completed".
            if (retrieveService
                    .isModuleRespondNegative(moduleAddr, networkType, "DSP_PERMANENT")) {
                dtcList.setTestStatus("Negative Response");
                dtcList.setNrcOrError(NRCHandler.checkOTANRCs(selfTestImpl.getRetrieveService(), module));
            }
            else {
                dtcList.setTestStatus("Completed");

            }
        } catch (VehicleCommsException e) {
            // update selected node monitor list
            VirtualNetworkHelper.updateModuleNoResponse(Integer.toHexString(module.getNodeAddress()), networkType);
            LOG.error("readModeADTCsFromService - ", e);
            // Same cancel and retry handling as the CONT read; a retry also repeats the session
            // clear.
            if (e.getCause().getMessage().contains("Unable to obtain device connection")) {
                selfTestImpl.setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
                return new ArrayList<>();
            }
            int retval = stUtil.failTestAndHandleSelftestExceptions(new FdtCommsException(J2534_EXCEPTION,
                    e.getCause()),
                    new DtcList());
            // 2 requests a retry
            if (retval == 2) {
                LOG.debug("Retry readHISTORICALDTCsFromService..");
                return readModeADTCsFromService(module, dtcList);
            }
        }

        return dtcInfoList;

    }

    public RoutineTestHelper getRoutineTestHelper() {
        // Built with this helper and stUtil; the constructor calls this after stUtil is assigned.
        if (routineTestHelper == null) {
            routineTestHelper = new RoutineTestHelper(this, stUtil);
        }
        return routineTestHelper;
    }

    /**
     * get TsbDid
     *
     * @param moduleDTCInfo
     */
    public void getTSBDid(List<ModuleDTCInfo> moduleDTCInfo, List<DTC> dtcs) {

        // In offline mode no bulletins are fetched and codes keep whatever TSB lists they already
        // had.
        if (!Common.checkOfflineMode()) {

            getTsbArticles(moduleDTCInfo, dtcs);
        }

    }

    private void getTsbArticles(List<ModuleDTCInfo> moduleDTCInfo, List<DTC> dtcs) {

        // Starts empty, so a failed bulletin request leaves nothing to parse; the failure is
        // marked on every code instead.
        Map<DTC, List<Article>> articles = new HashMap<>();
        if (!SelftestUtil.isFakeConnection()) {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            try {
                articles = commandInvoker.invoke(new GetServiceBulletinsForDTCs(dtcs));

            } catch (Exception ex) {
                LOG.error("GetServiceBulletins encountered an exception", ex);
                // Flags every code of every list with a server communication failure.
                setServerCommunicationFail(moduleDTCInfo);
            }
        } else {
            // Simulated runs build articles from the codes themselves through the fake helper.
            articles = fakeServiceBulletinCall(moduleDTCInfo);
        }

        parseArticles(moduleDTCInfo, articles);
    }

    /**
     * Parse Articles
     *
     * @param moduleDTCInfo
     * @param articles
     */
    private void parseArticles(List<ModuleDTCInfo> moduleDTCInfo, Map<DTC, List<Article>> articles) {
        // Null or empty results do nothing. Each article entry is checked against every code of
        // every list of every module, so the work grows with entries times codes; lists without
        // codes are skipped.
        if (articles != null && articles.size() > 0) {

            for (Map.Entry<DTC, List<Article>> entry : articles.entrySet()) {
                DTC finalDtc = entry.getKey();

                for (ModuleDTCInfo modDTCInfoList : moduleDTCInfo) {
                    List <DtcList> dtcList = modDTCInfoList.getModuleDtcList();
                    for(DtcList dtclstItem: dtcList) {
                        // Data of each DTCinfo
                        List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();

                        if (dtcInfo != null) {
                            setTSBToDTC(entry, finalDtc, modDTCInfoList, dtcInfo);
                        }

                    }
                }
            }
        }
    }

    /**
     * @param entry
     * @param finalDtc
     * @param modDTCInfoList
     * @param dtcInfo
     */
    private void setTSBToDTC(Map.Entry<DTC, List<Article>> entry, DTC finalDtc, ModuleDTCInfo modDTCInfoList,
            List<DTCInfo> dtcInfo) {

        // A match needs the bulletin code's transform to equal the SAE code, its node address to
        // equal the module's hex address, and its failure type to equal the code's, all ignoring
        // case. A new list is built per code per call, so setTsbDid replaces any list the code
        // already held.
        for (DTCInfo dtcInfo1 : dtcInfo) {
            List<TSBDid> tsbDidLst = new ArrayList<>();
            String failureType = "";
            if (dtcInfo1.getFailureType() != null) {
                // Failure type as two uppercase hex digits, e.g. 26 becomes "1A"; a code without a
                // failure type gets "", which matches only a bulletin whose failure type is also
                // empty.
                failureType = String.format("%02X", dtcInfo1.getFailureType().getNumber());
            }

            if (finalDtc.getDTCTransform() != null
                    && finalDtc.getDTCTransform().equalsIgnoreCase(dtcInfo1.getSaeCode())
                    && finalDtc.getNodeAddress() != null && finalDtc.getNodeAddress()
                            .equalsIgnoreCase(modDTCInfoList.getModuleNodeAddress())
                    && finalDtc.getDTCFailureType() != null
                    && finalDtc.getDTCFailureType().equalsIgnoreCase(failureType)) {

                for (Article article : entry.getValue()) {
                    TSBDid tsbDid = new TSBDid();
                    tsbDid.setArticleId(article.getArticleID());
                    tsbDid.setArticleType(article.getType());
                    tsbDid.setArticleTitle(article.getTitle());

                    // The first article starts the list; later ones are added only when no article
                    // with the same id, title and type is already in it.
                    if (tsbDidLst.isEmpty()) {

                        tsbDidLst.add(tsbDid);
                        dtcInfo1.setTsbDid(tsbDidLst);
                    } else {
                        checkTSBPresentInList(dtcInfo1, tsbDidLst, tsbDid);

                    }
                }
            }
        }
    }

    private void checkTSBPresentInList(DTCInfo dtcInfo1, List<TSBDid> tsbDidLst, TSBDid tsbDid) {
        // Comparison ignores case on all three fields, which must be non-null; the first equal
        // entry ends the search.
        boolean bFound = false;
        for (TSBDid tsbDid1 : tsbDidLst) {
            if (tsbDid1.getArticleId().equalsIgnoreCase(tsbDid.getArticleId())
                    && tsbDid1.getArticleTitle().equalsIgnoreCase(tsbDid.getArticleTitle())
                    && tsbDid1.getArticleType().equalsIgnoreCase(tsbDid.getArticleType())) {
                bFound = true;
                break;
            }

        }
        if (!bFound) {
            tsbDidLst.add(tsbDid);
            dtcInfo1.setTsbDid(tsbDidLst);
        }
    }

    /**
     * To call MDX fake service Bulletin calls
     *
     * @param moduleDTCInfo
     * @return
     */
    private Map<DTC, List<Article>> fakeServiceBulletinCall(List<ModuleDTCInfo> moduleDTCInfo) {

        // The map is passed to the fake helper and replaced by its return value for each code, so
        // articles build up across modules and lists.
        Map<DTC, List<Article>> articlesFake = new HashMap<>();
        for (ModuleDTCInfo modDTCInfoList : moduleDTCInfo) {
            List <DtcList> dtcList = modDTCInfoList.getModuleDtcList();
            for (DtcList dtclstItem: dtcList) {
            // Data of each DTCinfo
                List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();

                if (dtcInfo != null) {
                    for (DTCInfo dtcInfo1 : dtcInfo) {
                        articlesFake = FakeSelftestHelper.fakeTsbEventsInSimulationMode(articlesFake, dtcInfo1,
                                modDTCInfoList.getModuleNodeAddress());
                    }
                }
            }
        }
        return articlesFake;
    }

    // when server is down.
    private void setServerCommunicationFail(List<ModuleDTCInfo> moduleDTCInfo) {
        // Every code of every list is flagged, whether or not it was part of the request.
        for (ModuleDTCInfo modDTCInfoList : moduleDTCInfo) {
            List <DtcList> dtcList = modDTCInfoList.getModuleDtcList();
            for (DtcList dtclstItem: dtcList) {
                // Data of each DTCinfo
                    List<DTCInfo> dtcInfo = dtclstItem.getDtcInfoList();
                if (dtcInfo != null) {
                    for (DTCInfo dtcInfo1 : dtcInfo) {
                        dtcInfo1.setPtsServerCommunicationFail(true);
                    }
                }
            }
        }
    }

    /**
     * For initialising snapshot data for both FORD and VW.
     *
     * @param module
     * @param moduleDtcs
     * @return
     */
    public ModuleDTCInfo startSNAPSHOTTest(Module module, ModuleDTCInfo moduleDtcs) {
        // The map holds moduleDtcs itself, so addSnapShotDataIntoDtcInfoList sets its list back
        // onto itself; the strategy updates the codes in place.
        final HashMap<Module, ModuleDTCInfo> mapSnapShotRequiredData = new HashMap<Module, ModuleDTCInfo>();
        mapSnapShotRequiredData.put(module, moduleDtcs);
        // The false argument marks the normal snapshot pass, as opposed to the historical one.
        boolean isSnapshotAvailable = getSelftestExecuteStrategy().startSNAPSHOTTestfromService(false,
                mapSnapShotRequiredData, this);
        List<DTCInfo> dtcInfoList = new ArrayList<>();
        addSnapShotDataIntoDtcInfoList(moduleDtcs, dtcInfoList, mapSnapShotRequiredData);
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        // Finds the position of the first CONT list, whose status decides whether this step
        // reports FAILED.
        int index = 0;
        if (!moduleDtcs.getModuleDtcList().isEmpty()) {
            for (final DtcList dtc : moduleDtcs.getModuleDtcList()) {
                if ("CONT".equals(dtc.getTestId())) {
                    break;
                }
                index++;
            }
        }

        // VW vehicles read extended data here only when ENABLE_VW_EXTDATA is "true"; that read
        // sends its own EXT result to the HMI.
        if (vehicleData.getVehicleManufacturer().equals(VehicleManufacturer.VW)
                && Boolean.parseBoolean(SystemProperties.getProperty(SystemPropertyType.ENABLE_VW_EXTDATA))) {
            readExtendedDataForVW(module, moduleDtcs);
        }

        TestStatus testStatus = TestStatus.NO_DTC;

        if (FAILED_STATUS_TEXTS.contains(moduleDtcs.getModuleDtcList().get(index).getTestStatus())) {
            testStatus = TestStatus.FAILED;
        }
        // Snapshot could be available either in Ford or VW.
        if (snapshotFoundInHistoricalTest || isSnapshotAvailable) {
            testStatus = TestStatus.INFO_ONLY;
            if (snapshotFoundInHistoricalTest) {
                snapshotFoundInHistoricalTest = false;
            }
        }
        if (!getSelfTestImpl().getIsAllCMDTCs()) {
            passResultsToHmi(module, "SNAPSHOT", testStatus);
        }

        return moduleDtcs;
    }

    public boolean isDuplicateDtc(
            List<DTCSnapShotInput> dTCSnapShotInputList,
            DTCSnapShotInput dTCSnapShotInput) {
        // Relies on DTCSnapShotInput.equals and returns at the first equal entry; an empty list
        // gives false.
        boolean isDuplicate = false;

        for (DTCSnapShotInput snapshotInput : dTCSnapShotInputList) {
            if (snapshotInput.equals(dTCSnapShotInput)) {
                isDuplicate = true;
                return isDuplicate;
            }
        }
        return isDuplicate;
    }

    /**
     * Method to read Extended Data records for VW modules
     *
     * @param module
     * @param moduleDtcs
     */
    private void readExtendedDataForVW(final Module module, final ModuleDTCInfo moduleDtcs) {
        final int nodeAddress = module.getNodeAddress();
        // The strategy reads extended data records using the codes the retrieve service holds
        // under "DSP_CONTDTC" from the last CONT read. The status starts as INFO_ONLY, becomes
        // NO_DTC only when isEXTPresent is set after the read, and is INFO_ONLY again after any
        // exception.
        TestStatus testStatus = TestStatus.INFO_ONLY;

        try {
            getSelftestExecuteStrategy().readExtendedDataRecords(moduleDtcs,
                VirtualNetwork.getInstance().getModule(module.getNodeAddress()), getSelfTestImpl(),
                getSelfTestImpl().getRetrieveService().getDiagnosticTroubleCodes("DSP_CONTDTC"));

            if (isEXTPresent) {
                testStatus = TestStatus.NO_DTC;
            }

            LOG.info("VW extended data retrieval finished for module {} (node 0x{}), isEXTPresent={}",
                module.getAcronym(), Integer.toHexString(nodeAddress), isEXTPresent);
        } catch (VehicleCommsException e) {
            LOG.error(ERROR, e);
            // The null checks keep an exception without a cause or message from failing in this
            // handler; a lost device connection cancels device handling.
            if (e.getCause() != null && e.getCause().getMessage() != null
                && e.getCause().getMessage().contains("Unable to obtain device connection")) {
                getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);
            }
            testStatus = TestStatus.INFO_ONLY;
        } catch (Exception e) {
            LOG.error("Unexpected error during VW EXT read for module {} (node 0x{})", module.getAcronym(),
                Integer.toHexString(nodeAddress), e);
            testStatus = TestStatus.INFO_ONLY;
        }

        // Always notify HMI of the EXT result.
        try {
            // Kept in its own try so the HMI is notified even after the read failed, and a
            // notification error is only logged.
            passResultsToHmi(module, "EXT", testStatus);
            LOG.debug("Notified HMI of EXT completion for module {} with status {}",
                module.getAcronym(), testStatus);
        } catch (Exception notifyEx) {
            LOG.error("Failed to notify HMI about EXT completion for module {}",
                module.getAcronym(), notifyEx);
        }
    }

    public int getFakeRealTime() {
        return fakeRealTime;
    }

    public void setFakeRealTime(int fakeRealTime) {
        this.fakeRealTime = fakeRealTime;
    }

    public void clearModuleNoResponse(String nodeAddress, NetworkType networkType) {
        // With no EVIS data a new empty list is used, so nothing is removed. The removal matches
        // the hex node address string exactly, e.g. "7e0", and the network normalized through
        // getNetworkType, e.g. HS_CAN and HS1 both become HS1.
        TestResponseList testResponseList = new TestResponseList();
        final EvisData evisData = getEvisData();
        if (evisData != null && evisData.getTestResponseList() != null) {
            testResponseList = evisData.getTestResponseList();
        }
        synchronized (testResponseList.getTestResponses()) {
            synchronized (testResponseList.getTestResponses()) {
                final NetworkType netType = getNetworkType(Common.getModuleNetworkType(
                        Integer.parseInt(nodeAddress, 16),
                        networkType));

                testResponseList.getTestResponses().removeIf(response ->
                        nodeAddress.equals(response.getNodeAddress()) &&
                                netType.equals(response.getNetworkType()));
            }
        }
    }

    public EvisData getEvisData() {
        // Null when there is no current vehicle or it has no EVIS data; clearModuleNoResponse
        // checks for that.
        final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        if (vehicleData != null && vehicleData.getEvisData() != null) {

            return vehicleData.getEvisData();
        }
        return null;
    }

    /**
     * Gets the selftestExecuteStrategy
     *
     * @return selftestExecuteStrategy
     */
    public ISelftestExecStrategy getSelftestExecuteStrategy() {
        return selftestExecuteStrategy;
    }

    /**
     * Sets the selftestExecuteStrategy value to <code>selftestExecuteStrategy</code>
     *
     * @param selftestExecuteStrategy the selftestExecuteStrategy to set
     */
    public void setSelftestExecuteStrategy(ISelftestExecStrategy selftestExecuteStrategy) {
        this.selftestExecuteStrategy = selftestExecuteStrategy;
    }

    /**
     * @param mdxHelper
     * @param dspDTC
     * @param dtcInfo
     * @param dTC
     */
    private void setDTCInfoforVW(final MdxHelper mdxHelper, final DiagnosticTroubleCode dspDTC, final DTCInfo dtcInfo,
                                 final Dtc dTC) {
        // Try the id as read, then without leading zeros
        String dtcId = dspDTC.getCodeAsString().replace(" ", "").substring(0, 4);
        // Up to three lookups, each with the failure type suffix: the four digits as read, then
        // without a leading "00", then without all leading zeros. E.g. "0012" tries "0012", "12",
        // "12", and "0A05" tries "0A05", "0A05", "A05".
        Dtc dtc = validateDTCInMdx(dtcId, mdxHelper, dspDTC);
        if (dtc == null) {
            dtcId = dtcId.replaceFirst("^00", "");
            dtc = validateDTCInMdx(dtcId, mdxHelper, dspDTC);
        }
        if (dtc == null) {
            dtcId = dtcId.replaceFirst("^0*", "");
            dtc = validateDTCInMdx(dtcId, mdxHelper, dspDTC);
        }

        if (dtc != null) {
            dtcInfo.setDtcNum(dtc.getNumber());
            // The id keeps the variant that matched plus the suffix, e.g. "dtc_12" followed by the
            // failure type.
            dTC.setId("dtc_" + dtcId + getFailureTypeSuffix(dspDTC));
            dTC.setNumber(dtc.getNumber());
            dtcInfo.setDtc(dTC);
            // If the MDX code lists several failure infos, the last one's failure reference is
            // kept.
            for (final DtcFailureInfo ft : dtc.getDtcFailureInfo()) {
                dtcInfo.setFailureType(ft.getDtcFtb().getFailureRef());
            }
            // Set the Text code

            dtcInfo.setSaeCode(getFormattedCode(dtc.getNumber()).toUpperCase(Locale.US));

        } else {
            setDTCInfoForDtcNotInMdx(dspDTC, dtcInfo, dTC);

            // The reported id uses the original four digits, not the stripped variant.
            final String dtcID = "dtc_" + dspDTC.getCodeAsString().replace(" ", "").substring(0, 4)
                    + getFailureTypeSuffix(dspDTC);
            SelfTestApplicationView.getSingleton().addMDXissueToGrafana(mdxHelper, selfTestImpl.getApplication(),
                    Integer.toHexString(dspDTC.getModuleAddress()), dtcID);
        }
    }

    /**
     * Method to get the part number did response
     *
     * @param vehicleData     current vehicle
     * @param didID           read did id
     * @param moduleNodeAddress node address
     * @return did response as string, or null on failure
     */
    private String getMDXPartNumberDid(VehicleData vehicleData, int didID, int moduleNodeAddress) {
        try {
            final DidResponse didResponse = VehicleTopologyUtilities.findDidResponse(vehicleData.getVehicle().getTopology(),
                    didID, moduleNodeAddress);
            return didResponse.getResponse().getResponseAsString();
        } catch (TopologyDataException e) {
            LOG.error("Exception while reading did response:", e);
        }
        return null;
    }

    /**
     * Validates dtc in mdx
     *
     * @param dtcId
     * @param mdxHelper
     * @param dspDTC
     * @return
     */
    public Dtc validateDTCInMdx(String dtcId, MdxHelper mdxHelper, DiagnosticTroubleCode dspDTC) {
        // A resolution failure is logged and returned as null, which setDTCInfoforVW treats as not
        // found.
        try {
            return mdxHelper.getDtcById(dtcId + getFailureTypeSuffix(dspDTC));
        } catch (MdxResolutionException e) {
            LOG.error("DTC id is not present in MDX :", e);
            return null;
        }
    }

    private String getFailureTypeSuffix(final DiagnosticTroubleCode dspDTC) {
        // E.g. " 1a" becomes "1A"; a code without a failure type gives an empty suffix.
        return dspDTC.getFailureType() == null ? "" : dspDTC.getFailureType().trim().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Set information for dtcs not included in MDX
     *
     * @param dspDTC
     * @param dtcInfo
     * @param dTC
     */
    public void setDTCInfoForDtcNotInMdx(final DiagnosticTroubleCode dspDTC, final DTCInfo dtcInfo, final Dtc dTC) {
        // Same number parsing as setDTCInfo; the Dtc id gets the trimmed uppercase failure type
        // appended when one exists, and the SAE code is the translated unknown text instead of a
        // formatted code.
        final int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
        dtcInfo.setDtcNum(number);
        dTC.setId(dspDTC.getDtcId());
        dTC.setNumber(number);

        dtcInfo.setDtc(dTC);
        final DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        failureType.setDescription("");
        if (dspDTC.getFailureType() != null) {
            dTC.setId(dspDTC.getDtcId() + dspDTC.getFailureType().trim().toUpperCase(Locale.ENGLISH));
            final String strFailType = "0X" + dspDTC.getFailureType().trim();
            failureType.setNumber(Short.decode(strFailType));
        }
        dtcInfo.setFailureType(failureType);
        // Set the Text code

        dtcInfo.setSaeCode(Translator.getMessage("selftest.test.dtc.unknown"));
    }

    /**
     * Add F19E and F1A2 without mdx
     *
     * @param dspDTC ds services output
     */
    public void addResponseF19EAndF1A2(final DiagnosticTroubleCode dspDTC) {
        // getDidResponse records the address when it finds the node, so later codes of that module
        // skip the scan; modules missing from the vehicle's DID list are never recorded and are
        // scanned again each time.
        if (nodeAddressList.isEmpty() || !nodeAddressList.contains(dspDTC.getModuleAddress())) {
            final VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            final Set<NodeResponse> didList = vehicleData.getVehicleReadCurrentDidList();
            if (didList != null) {
                getDidResponse(dspDTC, didList);
            }
        }
    }

    /**
     * Getting the did response from did list
     *
     * @param dspDTC  ds services output
     * @param didList vehicle read current did list
     */
    private void getDidResponse(final DiagnosticTroubleCode dspDTC, final Set<NodeResponse> didList) {
        for (final NodeResponse node : didList) {
            if (node.getNode().getAddress() == dspDTC.getModuleAddress()) {
                nodeAddressList.add(dspDTC.getModuleAddress());
                for (final DidResponse didResponseValue : node.getDidResponses()) {
                    final String didId = didResponseValue.getDid().getIdentifier();
                    // Only F19E and F1A2 with a response are kept; other DIDs and empty answers
                    // are skipped.
                    if ((!didId.equals("F19E") && !didId.equals("F1A2")) || didResponseValue.getResponse() == null) {
                        continue;
                    }
                    // The key uses the decimal address, e.g. module 0x7E0 with F19E gives
                    // "2016_F19E"; a repeated key keeps the latest response.
                    final String key = dspDTC.getModuleAddress() + "_" + didId;
                    mdxMissingMap.put(key, didResponseValue.getResponse());
                }
            }
        }
    }

    /**
     * Format the dtc code based on the char
     *
     * @param number
     * @return string formatted code
     */
    public String getFormattedCode(int number) {
        // The low twelve bits become three lowercase hex digits, dropping a fourth digit when
        // present, and vrFormatDtc supplies the letter and first digit. E.g. 0x4123 gives "4123",
        // then "123", with prefix "C0", so "C0123"; 0x0A05 gives "P0a05", which callers
        // upper-case.
        final String num = String.format("%03x", number);
        return vrFormatDtc(number) + (num.length() > 3 ? num.substring(1) : num);
    }

    /**
     * Formats a DTC integer into a string. The first two numbers of the string are the letter and top digit of the DTC.
     * Returns null if the integer is larger than 0xFFFF.
     *
     * @param dtc DTC integer
     * @return string representation
     */
    private String vrFormatDtc(int dtc) {
        if (dtc <= 0xFFFF) {
            // The top nibble picks the letter and the digit: 0 to 3 give P0 to P3, 4 to 7 give C0
            // to C3, 8 to B give B0 to B3, and C to F give U0 to U3. E.g. 0xC155 has nibble 0xC
            // and gives "U0".
            final int nibble = ((dtc >> 12) & 0xF);
            switch (nibble) {
                case 0x0:
                case 0x1:
                case 0x2:
                case 0x3:
                    return "P" + nibble;
                case 0x4:
                case 0x5:
                case 0x6:
                case 0x7:
                    return "C" + (nibble - 4);
                case 0x8:
                case 0x9:
                case 0xA:
                case 0xB:
                    return "B" + (nibble - 8);
                case 0xC:
                case 0xD:
                case 0xE:
                case 0xF:
                    return "U" + (nibble - 12);
                default:
                    return vrFormatHexNumber(dtc);
            }
        }
        return null;
    }

    /**
     * Returns a value in hex format
     *
     * @param num    The number to format into hex
     * @return Hex formatted string
     */
    private String vrFormatHexNumber(int num) {
        int digits = 4;
        final StringBuilder str = new StringBuilder("");

        if (digits == 0) {
            // do for all bytes that have non zero contents
            int tempNum = num;
            while (tempNum != 0) {
                tempNum = tempNum >> 8;
                digits++;
            }
        }

        for (int i = 0; i < digits; i++) {
            final int shift = 4 * (digits - i - 1);
            final int temp = (num & (0xF << shift)) >> shift;
            if (temp < 10) {
                str.append('0' + temp);
            } else if (temp <= 16) {
                str.append('A' + (temp - 10));
            }
        }

        return str.toString();
    }

    /**
     * Method to start Data Collection Test for selected modules
     *
     * @param module
     * @param modDtcs
     * @throws VehicleCommsException
     */
    public ModuleDTCInfo startDATCOLTest(Module module, ModuleDTCInfo modDtcs) throws VehicleCommsException {

        LOG.info("Starting DATACOL test");
        // Each collected entry can hold several space-separated DID specs, and every spec is added
        // to one batch request. With no specs, or on a fake connection, nothing is sent and NO_DTC
        // is reported. Comms exceptions from the read reach the caller.
        List<String> dataCollectionDids = getDataCollectionDids(module);
        ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
        TestStatus testStatus = TestStatus.NO_DTC;

        if (!dataCollectionDids.isEmpty() && !SelftestUtil.isFakeConnection()) {
            for(String didList : dataCollectionDids){
                if(didList.contains(" ")) {
                            List<String> dids = Arrays.asList(didList.split(" "));
                            for(String did : dids){
                                addReadPidsInput(readMultiplePIDsInput, did);
                            }
                }else{
                    addReadPidsInput(readMultiplePIDsInput,didList);
                }
            }
            selfTestImpl.getRetrieveService().readPIDByIdentifier(readMultiplePIDsInput);
            List<DSPReadPIDData> readPIDData = selfTestImpl.getRetrieveService().getReadPIDData();
            LOG.info("DATA COLLECTION Readpid Data size :" + readPIDData.size());
            // Every returned entry is written to the engineering data, negative answers included;
            // the status is INFO_ONLY whenever at least one entry came back.
            writeDataToEngineeringFile(module, readPIDData);
            if(readPIDData.size()>0) {
                testStatus = TestStatus.INFO_ONLY;
            }
        }
        passResultsToHmi(module, "DATCOL", testStatus);
        return modDtcs;
    }

    private void writeDataToEngineeringFile(Module module, List<DSPReadPIDData> readPIDData) {
        for(DSPReadPIDData readPidData : readPIDData){
            int didId = readPidData.getPIDAddress();
            // DID address as uppercase hex, e.g. 61840 gives "F190"; this is also the name when
            // the DID is unknown.
            String didIdAsString = Integer.toHexString(didId).toUpperCase(Locale.ENGLISH);
            DataIdentifier did = VirtualNetworkHelper.getDidProviderObject().getDidByAddress(didId, module.getSpec(),
                    module.getNodeAddress());
            String didName = didIdAsString;
            String value = DTCUtil.byteArrayToHexString(readPidData.getRawByte());
            if (did != null) {
                // When the DID has subfields, the last subfield's short name becomes the name.
                for (Subfield sf : did.getSubfields()) {
                    didName = sf.getShortName();
                }
            }
            // A non-zero NRC code replaces the raw hex value, e.g. code 0x31 writes "31"; getNRC
            // must be non-null.
            if(readPidData.getNRC().getCode() != 0){
                value = Integer.toHexString(readPidData.getNRC().getCode());
            }
            CommandUtil.invokeCommand(new WriteDataValueToEngineeringData(
                            selfTestImpl.getApplication().getProcUid(), "SELF_TEST_DATA_COLLECT", didName,
                    VehicleDataValueDataType.STRING, value, module.getAcronym(),
                            Integer.toHexString(readPidData.getModuleAddr()).toUpperCase(Locale.ENGLISH) , didIdAsString));
        }
    }

    private void addReadPidsInput(ReadMultiplePIDsInput readMultiplePIDsInput, String didList){
        // A spec is comma-separated with optional spaces; index 0 is the node address and index 2
        // the DID, both read by Integer.decode, so "0x7E0" or "2016" both work. E.g. "0x7E0, x,
        // 0xF190" reads DID 61840 from node 2016. Specs with a "DMR" element are skipped, and
        // index 1 is not read.
        List<String> did = Arrays.asList(didList.split("\\s*,\\s*"));
        if (!did.contains("DMR")) {
            int nodeAddress = Integer.decode(did.get(0));
            int didAddress = Integer.decode(did.get(2));
            VehicleNetwork networkType = stUtil.getVehicleNetworkValue(nodeAddress);
            readMultiplePIDsInput.addReadPIDInputData(networkType, stUtil.getModuleSpecification(nodeAddress), nodeAddress, didAddress);
        }
    }
    /**
     * Get all the did list present in the SELF_TEST_DATA_COLLECT module parameter
     *
     * @param module
     * @return List of Did's
     */
    private List<String> getDataCollectionDids(Module module) {
        List<String> didList = new ArrayList<>();
        // Only the first parameter with that id is used. Its value is split on "~" with
        // surrounding spaces, and blank or "NULL" (any case) parts are dropped, e.g. "a ~ NULL ~
        // b" gives [a, b].
        for (Parameter param : module.getParameters()) {
            if (param.getId().equals("SELF_TEST_DATA_COLLECT")) {
                String dataCollectionValue = param.getValue();
                LOG.info("DATA COLLECTION TEST param values :" + dataCollectionValue);
                List<String> datacollect = Arrays.asList(dataCollectionValue.split("\\s*~\\s*"));
                for(String data : datacollect)
                {
                    if(data != null && !data.equalsIgnoreCase("NULL") && data.trim().length()>0){
                        didList.add(data.trim());
                    }
                }
                break;
            }
        }
        return didList;
    }

    public void readFirstLastFreezeFrame(final Module module, ModuleDTCInfo modDtcs) {
        List<DTCSnapShotInput> dTCSnapShotInputList = new ArrayList<>();
        // Asks for freeze frames for every HISTORICAL and CONT code; a failed request is only
        // logged, and the load below then takes whatever the service holds.
        getFFServiceInput(dTCSnapShotInputList, modDtcs, module);
        try {
			getSelfTestImpl().getRetrieveService().requestOBDFreezeFrameData(dTCSnapShotInputList);
		} catch (VehicleCommsException e) {
			LOG.error("Exception while retrieving first and last FF data:", e);
		}
        VehicleNetwork networkType = DSPServiceUtils
                .getVehicleNetworkValue(
                        Common.getModuleNetworkType(
                                module.getNodeAddress(),
                                module.getNetworkType()));
        List<DTCInfo> dtcInfoListUpdated = new ArrayList<>();
        // The flag switches the Mode 2 helper's loader to freeze-frame results and is cleared
        // right after, so later Mode 2 loads are unaffected.
        mode2OBDHelper.setIsOBDFreezeFrame(true);
        //Get the freeze frame DTC data
        mode2OBDHelper.loadDTCDataFromService(dtcInfoListUpdated, module.getNodeAddress(), module.getSpec(), networkType);
        mode2OBDHelper.setIsOBDFreezeFrame(false);
        // Freeze-frame snapshots are merged into matching HISTORICAL and CONT entries of modDtcs.
        for(DtcList dtcList1: modDtcs.getModuleDtcList()){
            if("HISTORICAL".equals(dtcList1.getTestId()) || "CONT".equals(dtcList1.getTestId())){
                addFFIntoDTCList(dtcList1,dtcInfoListUpdated);
            }
        }
        // This MODE2 list serves the HMI report below; modDtcs keeps only the merged snapshots.
        DtcList dtcList= new DtcList();
        dtcList.setDtcInfoList(dtcInfoListUpdated);
        dtcList.setTestId("MODE2");
        dtcList.setTestStatus(mode2OBDHelper.getTestStatus());
        if(!getSelfTestImpl().getIsAllCMDTCs()) {
           passResultsToHmi(module, dtcList, dtcInfoListUpdated, "MODE2");
        }
    }

    private void addFFIntoDTCList(DtcList dtcList1,List<DTCInfo> dtcInfoListUpdated){

        // Compares every existing code with every freeze-frame code; lists without codes or a test
        // id are skipped.
        if(dtcList1.getDtcInfoList()!= null && dtcList1.getTestId()!= null){
            for(DTCInfo dtcInfo:dtcList1.getDtcInfoList()){
                String snapshotSeaCode = null;
                for(DTCInfo dtcInfoUpdated:dtcInfoListUpdated){
                    snapshotSeaCode = dtcInfo.getSaeCode();
                    setDTCinfoSnapshot(dtcInfoUpdated, dtcInfo, snapshotSeaCode);
                }
            }
        }
    }

    private void setDTCinfoSnapshot(DTCInfo dtcInfoUpdated, DTCInfo dtcInfo, String snapshotSeaCode) {
        // Match on SAE code ignoring case, status byte and failure type number, and only when the
        // freeze-frame entry has a snapshot. The first match sets the snapshot list and later
        // matches append to it, so several freeze frames for one code build up.
        if (dtcInfoUpdated.getSaeCode().equalsIgnoreCase(snapshotSeaCode)
				&& dtcInfoUpdated.getStatusByteDesc() == dtcInfo.getStatusByteDesc()
				&& dtcInfoUpdated.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber()
				&& dtcInfoUpdated.getDtcSnapshot() != null) {
			if (dtcInfo.getDtcSnapshot() == null) {
				dtcInfo.setDtcSnapshot(dtcInfoUpdated.getDtcSnapshot());
			} else {
				dtcInfo.getDtcSnapshot().addAll(dtcInfoUpdated.getDtcSnapshot());
			}

		}
    }

    private void getFFServiceInput(List<DTCSnapShotInput> dTCSnapShotInputList, ModuleDTCInfo modDtcs, Module module) {
        for(DtcList dtcList1: modDtcs.getModuleDtcList()){
            if(dtcList1.getDtcInfoList() != null && dtcList1.getTestId() != null
                && ("HISTORICAL".equals(dtcList1.getTestId()) || "CONT".equals(dtcList1.getTestId()))){
                for(DTCInfo dtcInfo:dtcList1.getDtcInfoList()){
                    // Codes without a Dtc object are skipped; the rest must have a failure type
                    // set.
                    if (dtcInfo.getDtc() == null) {
                        continue;
                    }
                    // Same byte split as for EXT requests, e.g. 0xC123 gives 0xC1 and 0x23.
                    String saeCode = String.format(Locale.US, "%04X", dtcInfo.getDtcNum());

                    int dtcNumber1 = Integer.decode("0X" + saeCode.substring(0, 2));
                    int dtcNumber2 = Integer.decode("0X" + saeCode.substring(2, 4));
                    int failureType = dtcInfo.getFailureType().getNumber();

                    // The GGDS flag comes from the module's spec strategy, not from the protocol
                    // check.
                    DTCSnapShotInput dTCSnapShotInput = new DTCSnapShotInput(module.getNodeAddress(),
                        getStUtil().getVehicleNetworkValue(module.getNodeAddress(), modDtcs.getNetworkType()), selfTestImpl.getSpecExecStrategy(module.getSpec()).isGGDSModuleForCommsPurposes(),
                        dtcNumber1, dtcNumber2, failureType);
                    dTCSnapShotInputList.add(dTCSnapShotInput);
                }
            }
        }
    }
    /**
     * Getter for cachedDTCformatMap
     * @return cachedDTCformatMap
     */
	public HashMap<Integer, String> getcachedDTCformatMap() {
		// Returns the live map, so callers see and can change the cached formats.
		return cachedDTCformatMap;
	}

    public void getDtcFormat(int nodeAddress, DTCInfo dtcInfo) {
        // Asks VirtualNetwork directly and writes "04" or "00"; unlike getModuleDtcFormat it does
        // not consult MML or the service read.
        final String dtcFormat = VirtualNetwork.getInstance().supportsFormat04DTC(nodeAddress) ? "04" : "00";
        dtcInfo.setDtcFormat(dtcFormat);
    }

    public void logDtcFormatMismatch() {
		// The cross-node F810 check runs first, then one author log entry and one HIGH severity
		// error per mismatch held by VirtualNetwork. The node is printed as four hex digits, e.g.
		// 0x7E0 as "07E0".
		logF810Mismatch();

		final List<DTCFormatMismatchInfo> dTCFormatMismatchInfo = VirtualNetwork.getInstance()
				.getDTCFormatMismatchInfo();

		for (DTCFormatMismatchInfo dtcformatmismatch : dTCFormatMismatchInfo) {
			final String message = String.format(
					"For node address %04X, the value of DID F810 is %s " + "which does not match the "
							+ "response of $19 01 which is %s. " + "Overriding DTC format identifier to %s in %s.",
					dtcformatmismatch.getNodeAddress(), dtcformatmismatch.getNodeValue(),
					dtcformatmismatch.getDtcformatServiceValue(), dtcformatmismatch.getOverrideValue(),
					SELF_TEST_FORD_SAE_DTC_FORMAT);
			AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), message);
			AuthorLogUtil.storeApplicationError(selfTestImpl.getApplication(), new Exception(message),
					ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.SAE_DTC_FORMAT_MISMATCH);
		}
	}

	public void logF810Mismatch() {
		final Map<Integer, String> nodeValueMap = VirtualNetwork.getInstance().getNodeValueMap();
		// Logs only when at least one node reported F810 and the nodes do not all agree; the
		// message lists every node as "[Node 0x7E0: value]".
		if (!nodeValueMap.isEmpty() && !checkForMismatchedNodeValues(nodeValueMap)) {
			final StringBuilder sb = new StringBuilder("Mismatch in DID F810 values across Nodes ");
			for (Map.Entry<Integer, String> entry : nodeValueMap.entrySet()) {
				sb.append(String.format("[Node 0x%X: %s] ", entry.getKey(), entry.getValue()));
			}
			AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(), sb.toString());
			AuthorLogUtil.storeApplicationError(selfTestImpl.getApplication(), new Exception(sb.toString()),
					ApplicationState.APP_ERROR, Severity.HIGH, ApplicationStateSubtype.TEST_FAIL);
		}
	}

    public void getModuleDtcFormat(int nodeAddress, DTCInfo dtcInfo) {
        // Goes through supportsFormat04DTC, so it may send a service read on a node's first
        // lookup.
        final String dtcFormat = supportsFormat04DTC(nodeAddress) ? "04" : "00";
        dtcInfo.setDtcFormat(dtcFormat);
    }

    public void getOBDUDSModules(final List<Module> modules, final List<Module> obdUDSModules,
            final List<Module> legacyOBDModules) {
        // Splits modules by VirtualNetwork's format 04 support; the output lists are appended to,
        // not cleared.
        for (Module module : modules) {
            if(VirtualNetwork.getInstance().supportsFormat04DTC(module.getNodeAddress())) {
                obdUDSModules.add(module);
            } else {
                legacyOBDModules.add(module);
            }
        }
    }

    public boolean supportsFormat04DTC(final int nodeAddress) {
        String dtcFormat = "";
        try {
            // The MML parameter is asked first with the node as hex. An empty answer, or any
            // exception, including a null answer failing the comparison, falls back to the service
            // read; only "04" in any case counts as support.
            dtcFormat = CommandHelper.getCommandInvoker().invoke(new DtcDescriptionMMLCommand(Integer.toHexString(nodeAddress),
                    SELF_TEST_FORD_SAE_DTC_FORMAT));
            if (dtcFormat.equals("")) {
                dtcFormat = getDtcFormatFromService(nodeAddress);
            }
        } catch (Exception e1) {
            LOG.error("Exception while reading data from mml", e1);
            dtcFormat = getDtcFormatFromService(nodeAddress);

        }
        return "04".equalsIgnoreCase(dtcFormat);
    }

	private String getDtcFormatFromService(final int nodeAddress) {
		String dtcFormat = "";
		// Each node is read from the vehicle only once, and later calls return the cached text. A
		// miss clears VirtualNetwork's shared negative-response and mismatch records before
		// reading, so they then describe this node's read.
		if (!cachedDTCformatMap.containsKey(nodeAddress)) {
			// Clear the existing values for Negative Response and DTC Format Mismatch
			// before reading
			VirtualNetwork.getInstance().getNegativeNRCValueMap().clear();
			VirtualNetwork.getInstance().getDTCFormatMismatchInfo().clear();

			final Map<Integer, DiagnosticTroubleCodeFormatIdentifier> dtcFormatIdentifierMap = loadDTCFormatIdentifier(
					nodeAddress);
			if (!dtcFormatIdentifierMap.isEmpty()) {
				final DiagnosticTroubleCodeFormatIdentifier dtcFormatIdentifier = dtcFormatIdentifierMap
						.get(nodeAddress);
				// The last byte of the format identifier wins, written as two hex digits, e.g.
				// byte 4 gives "04".
				for (byte format : dtcFormatIdentifier.getFormatIdentifier()) {
					dtcFormat = String.format("%02X", format);
				}
			}

			// Trigger read of didF810 DMR
			VirtualNetwork.getInstance().readDidF810();

			final Map<Integer, String> nodeValueMap = VirtualNetwork.getInstance().getNodeValueMap();
			final Map<Integer, String> negativeResponseNRCMap = VirtualNetwork.getInstance().getNegativeNRCValueMap();

			// The range 0x07E0 to 0x07E7 is inclusive; nodes outside it keep the identifier's
			// format, and a negative F810 answer forces "00".
			boolean isObdAddressRange = nodeAddress >= 0x07E0 && nodeAddress <= 0x07E7;
			boolean hasNegativeResponse = negativeResponseNRCMap.containsKey(nodeAddress);

			if (!isObdAddressRange || hasNegativeResponse) {
				if (hasNegativeResponse) {
					AuthorLogUtil.createAuthorLogInfo(selfTestImpl.getApplication(),
							String.format("For node address 0x%02X, negative response received for DID F810 - NRC: %s",
									nodeAddress, negativeResponseNRCMap.get(nodeAddress)));
					dtcFormat = "00";
				}
				cachedDTCformatMap.put(nodeAddress, dtcFormat);
			} else if (!nodeValueMap.isEmpty()) {
				// In the range and without a negative answer, VirtualNetwork compares the node's
				// F810 value with the identifier's format and returns the format to use.
				String didF810Value = nodeValueMap.get(nodeAddress);
				dtcFormat = VirtualNetwork.getInstance().handleMismatchedNodeValues(nodeAddress, didF810Value,
						dtcFormat);
			}
			logDtcFormatMismatch();
			// The result is cached even when nothing was read, so the node is not read again until
			// the map is cleared.
			cachedDTCformatMap.put(nodeAddress, dtcFormat);
		}
		return cachedDTCformatMap.get(nodeAddress);
	}

    // Returns true when all nodes report the same F810 value
    private boolean checkForMismatchedNodeValues(Map<Integer, String> nodeValueMap) {
        final HashSet<String> set = new HashSet<>(nodeValueMap.values());
        return set.size() <= 1;
    }

    private Map<Integer, DiagnosticTroubleCodeFormatIdentifier> loadDTCFormatIdentifier(
			final int nodeAddress) {
		// Uses the ServiceProcessor from ServiceHelper, not the SelfTestImpl's retrieve service,
		// with non-GGDS and non-historical flags. A comms failure is logged and an empty map
		// returned, which leaves the format empty.
		Map<Integer, DiagnosticTroubleCodeFormatIdentifier> dtcFormatIdentifierMap = new HashMap<>();
		final VehicleNetwork networkType = DSPServiceUtils
				.getVehicleNetworkValue(Common.getModuleNetworkType(nodeAddress));

		final RetrieveDTCInput retrieveDtcInput = new RetrieveDTCInput(nodeAddress, networkType, false, false);
		ServiceProcessor serviceProcessor;
		final List<RetrieveDTCInput> requestData = new ArrayList<>();
		serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
		requestData.add(retrieveDtcInput);
		try {
			serviceProcessor.readDTCFormatIdentifier(requestData);
			dtcFormatIdentifierMap = serviceProcessor.getDtcFormatIdentifierResponse();
		} catch (VehicleCommsException e2) {
			LOG.error("Fail to get dtcFormat", e2);
		}
		return dtcFormatIdentifierMap;
	}

    public void clearMdxList() {
        // Resets both collections, so the next VW pass collects F19E and F1A2 again for every
        // module.
        nodeAddressList.clear();
        mdxMissingMap.clear();
    }

	public void checkMdxMissingListVW() {
        if (!mdxMissingMap.isEmpty()) {
            LOG.info("MDX is missing or invalid for the module and did details of VW :");
            for (Map.Entry<String, DidResponseMessage> did : mdxMissingMap.entrySet()) {
                // Splits the key back into the decimal node address and the DID id.
                final String[] key = did.getKey().split("_");
                LOG.info("Node Address: " + key[0] + " Did Name: " + key[1] + " Did Response: " + did.getValue());
            }
        }
    }

    public boolean showOnNotReadyPopup(Module mod) {
        // The second popup flow runs only when the first popup returns true; otherwise the answer
        // is false.
        if(onNotReadyFirstPopup(mod)){
            return showOnNotReadySecondPopup(mod);
        }
        return false;
    }

    private boolean showOnNotReadySecondPopup(Module mod) {
        // At most two rounds. Each round checks the RPM and returns true at once if it is valid;
        // otherwise it shows the second popup and returns false if that popup returns false. The
        // second round waits 500 ms first. Two rounds of invalid RPM with the popup returning true
        // still end in true.
        int retryCount = 0;
        do {
            if(retryCount >= 1) {
                getSelfTestImpl().delayProcess(500L);
            }
            // Also stored in validRpm, so getValidRpmValue reflects the latest check.
            validRpm = getSelfTestImpl().checkValidRpmValue("ON_NOT_READY");
            if(validRpm){
                setValidRpmValue(true);
                return true;
            }
            boolean retry = onNotReadySecondPopup(mod);
            if(!retry){
                return false;
            }
        } while (++retryCount < 2);
        return true;
    }

    private boolean onNotReadyFirstPopup(Module mod) {
        // Messages come from the hookup screen for this instruction and module, and the Ksm
        // service's popup answer is returned unchanged.
        String instructionScreen = "SELF_TEST_NEED_KEY_ON_NOT_READY_1ST";

        final List<String> screenNameAndParameter = getSelfTestImpl().getHookupHelper().getScreenNameAndParameters(
                instructionScreen, mod);
        final String[] messages = getHookupScreenMessage(screenNameAndParameter);
        return getSelfTestImpl().getKsmService().showKeyStatePopupReady(messages);
    }

    private String[] getHookupScreenMessage(List<String> screenNameAndParameter) {
        String[] messages = new String[0];
        // The first element is the hookup id to load; an empty list, a failed load or no
        // FREE_FORM_TEXT items give an empty array.
        if (!screenNameAndParameter.isEmpty()) {
            final String gNumber = screenNameAndParameter.get(0);
            final HookupData hookupData = new HookupData(gNumber);
            List<TextItem> freeFormText;
            if (hookupData.load()) {
                freeFormText = hookupData.getTextItems("FREE_FORM_TEXT");
                if (freeFormText != null) {
                    messages = getFreeFormText(freeFormText);
                }
            } else {
                LOG.warn("Could not load hookup data for {}", gNumber);
            }
        }
        return messages;
    }

    private String[] getFreeFormText(List<TextItem> freeFormText) {
        final List<String> messageList = new ArrayList<>();
        for (final TextItem freeForm : freeFormText) {
            // Texts are trimmed, and blank ones are dropped.
            if (freeForm.getText() != null && !freeForm.getText().trim().isEmpty()) {
                messageList.add(freeForm.getText().trim());
            }
        }
        return messageList.toArray(new String[] {});
    }

    private boolean onNotReadySecondPopup(Module mod) {
        // Same as the first popup, with the second instruction screen.
        String instructionScreen = "SELF_TEST_NEED_KEY_ON_NOT_READY_2ND";

        final List<String> screenNameAndParameter = getSelfTestImpl().getHookupHelper().getScreenNameAndParameters(
                instructionScreen, mod);
        final String[] messages = getHookupScreenMessage(screenNameAndParameter);
        return getSelfTestImpl().getKsmService().showKeyStatePopupReady(messages);
    }

    public void setValidRpmValue(boolean value){
        validRpm = value;
    }

    public boolean getValidRpmValue(){
        return validRpm;
    }

    public static NetworkType getNetworkType(NetworkType networkType) {
        // Normalizes network types for comparison: HS_CAN and HS1 give HS1, MS_CAN stays, HS2,
        // HS3, HS4 and MS1 all give HS2, DOIP stays, and any other value gives HS1.
        switch (networkType) {
            case HS_CAN:
            case HS1:
                return NetworkType.HS1;

            case MS_CAN:
                return NetworkType.MS_CAN;
            case HS2:
            case HS3:
            case HS4:
            case MS1:
                return NetworkType.HS2;
            case DOIP:
                return NetworkType.DOIP;
            default:
                return NetworkType.HS1;
        }
    }
}
