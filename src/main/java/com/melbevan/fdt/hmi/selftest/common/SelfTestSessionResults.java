/*
 * Holds one self test session's results in a lazily created singleton and turns the per-module DTC
 * lists read from the vehicle into table rows. parseResultsData builds one SortModuleTestData row
 * per DTC, or a placeholder row when a test returned none, converts snapshot and extended-data
 * units, merges rows through SelfTestSessionSortModuleData, and stores the outcome both as the
 * session results and as the per-key resultsDtcData map. getClearedDTCData later filters stored
 * cleared DTCs against that map, so parseResultsData and setSelectedModules must run before it.
 * For each remaining row it runs a SpecBasedProcessCommand, handing over the current row and
 * module through instance fields. The public description setters fill a row's SAE code and
 * description from the translator or MDX, and cleanUpObjects drops all state together with the
 * shared instance.
 */
package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.virtualnetwork.VirtualNetworkHelper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureInfo;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.NegErrorCode;
import com.melbevan.fdt.application.core.utils.RecordingMetadataHelper;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.vehicle.HmiVehicleInformation;
import com.melbevan.fdt.hmi.host.moduletoolbox.ToolboxUtils;
import com.melbevan.fdt.hmi.selftest.ExtendedDataRecordUnitChangeHelper;
import com.melbevan.fdt.hmi.selftest.SelfTestApplicationView;
import com.melbevan.fdt.hmi.selftest.SnapshotChangeUnitHelper;
import com.melbevan.fdt.hmi.selftest.commands.SpecBasedProcessCommand;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.application.command.GetApplicationClient;
import com.melbevan.otx.services.application.command.GetBatonOwner;
import com.melbevan.otx.services.application.model.BatonOwner;
import com.melbevan.otx.services.application.model.Client;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.user.ViewUserData;
import com.melbevan.otx.services.user.command.GetUser;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.vehicle.topology.did.DidResponse;
import com.melbevan.service.vehicle.topology.exceptions.TopologyDataException;
import com.melbevan.service.vehicle.topology.node.NodeResponse;
import com.melbevan.service.vehicle.topology.node.NodeResponseStatusImpl;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;
import com.melbevan.service.vehicle.utils.VehicleTopologyUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SelfTestSessionResults is a singleton containing all the data from a given Self Test session
 */
public class SelfTestSessionResults {

    private static final Logger LOG = LoggerFactory.getLogger(SelfTestSessionResults.class);

    /**
     * Shared instance, created by getInstance and cleared by removeInstance, so the next
     * getInstance after a cleanup starts with new, empty maps.
     */
    private static SelfTestSessionResults instance = null;
    /**
     * Results of the last parseResultsData call. getClearedDTCData and createSelftestResultsData
     * read its time stamp, VIN and flags, so they throw a NullPointerException while it is still
     * null.
     */
    private SelfTestResultsData fdtSessionSelfTestResults;
    /**
     * When true, setSortModuleTestData also gives each row a CONT or HISTORICAL completion-status
     * entry through setAllCmdtcsTest.
     */
    private boolean isAllCMDTCs = false;
    /**
     * Cleared DTCs per key for a real connection. They are passed, together with resultsDtcData,
     * to the cleared-DTC filter, and the getter hands out this live map.
     */
    protected Map<String,List<DTC>> clearedDTCDataInSessionMap = new HashMap<>();
    /**
     * Cleared DTCs built from the session's own results when the connection is faked.
     * createFakeSessionMap fills it once and reuses it on later calls.
     */
    protected Map<String,List<DTC>> clearedDTCDataInFakeMap = new HashMap<>();
    /**
     * Merged rows per key from the last parseResultsData, taken from
     * SelfTestSessionSortModuleData.getDataMap. Both cleared-DTC filter paths compare against it.
     */
    protected Map<String,List<SortModuleTestData>> resultsDtcData = new HashMap<>();
    /**
     * Created lazily by getSelftestTranslation. getmoduleDTCInfo and dtcDescForClearAndRetestVW
     * use the field directly, so a getter call must have created it first.
     */
    private SelftestTranslation selftestTranslation;
    private static final String CLOCK_FORMAT = " (hh:mm:ss)";
    /**
     * Modules chosen for the test, set by setSelectedModules. sortModuleTestDataListCheck iterates
     * it, so it must be set before getClearedDTCData runs.
     */
    private List<ModuleDTCInfo> dtcModuleInfoList = null;

    /**
     * Private Constructor
     */
    private SelfTestSessionResults() {
    }

    /**
     * Clean Up Objects
     */
    public void cleanUpObjects() {
        // After this call the maps are null, so this object must not be reused. removeInstance
        // makes the next getInstance build a fresh object with new maps.
        fdtSessionSelfTestResults = null;
        clearedDTCDataInFakeMap = null;
        clearedDTCDataInSessionMap = null;
        resultsDtcData = null;
        selftestTranslation = null;
        dtcModuleInfoList = null;
        removeInstance();
    }

    /**
     * Set to indicate to display all DTCs
     *
     * @param isAllCMDTCs boolean
     */
    public void setAllCMDTCs(boolean isAllCMDTCs) {
        // Read when rows are created in setSortModuleTestData, so it must be set before
        // parseResultsData for it to affect those rows.
        this.isAllCMDTCs = isAllCMDTCs;
    }

    /**
     * Returns true if All CMDTCs has to display.
     *
     * @return <true/false>
     */
    public boolean isAllCMDTCs() {
        return isAllCMDTCs;
    }

    /**
     * Set session results which are read
     *
     * @param fDTSessionSelfTestResults Session self test results
     */
    public void setFDTSessionSelfTestResults(SelfTestResultsData fDTSessionSelfTestResults) {
        // parseResultsData also calls this with its own result, replacing whatever was set here
        // before.
        this.fdtSessionSelfTestResults = fDTSessionSelfTestResults;
    }

    /**
     * Return self test session data
     *
     * @return SelfTestResultsData
     */
    public SelfTestResultsData getFDTSessionSelfTestResults() {
        return fdtSessionSelfTestResults;
    }

    /**
     * Used to get self test translated values
     *
     * @return selftestTranslation
     */
    public SelftestTranslation getSelftestTranslation() {
        // The helper is built on first use and then reused for the life of this instance.
        if (selftestTranslation == null) {
            selftestTranslation = new SelftestTranslation();
        }
        return selftestTranslation;
    }

    /**
     * Get the Cleared DTC date in session map
     *
     * @return Map<module,ClearedDTC>
     */
    public Map<String, List<DTC>> getClearedDTCDataInSessionMap() {
        // Returns the live map, so changes made by the caller are seen by the cleared-DTC filter.
        return clearedDTCDataInSessionMap;
    }

    /**
     * Set the Cleared DTC date in session map
     *
     * @param clearedDTCDataInSessionMap Map<module,ClearedDTC>
     */
    public void setClearedDTCDataInSessionMap(Map<String, List<DTC>> clearedDTCDataInSessionMap) {
        this.clearedDTCDataInSessionMap = clearedDTCDataInSessionMap;
    }

    /**
     * Set Selected modules selected to perform test data
     *
     * @param dtcModuleInfoList SortedList of Module DTC Info
     */
    public void setSelectedModules(List<ModuleDTCInfo> dtcModuleInfoList) {
        // The list is kept by reference. parseResultsData takes its own argument and does not read
        // this field.
        this.dtcModuleInfoList = dtcModuleInfoList;
    }

    /**
     * Read Cleared DTC
     *
     * @return Cleared DTC data filtered against the current session data. In fake connection
     *         mode the cleared DTC are taken from the fake session map.
     */
    public SelfTestResultsData getClearedDTCData() {
        // Starts empty, so a failure in the block below still yields an empty, non-null result
        // list.
        List<SortModuleTestData> list = new ArrayList<>();
        try {
            // Seed the cleared time stamp with this session's time only when none was stored yet,
            // so an earlier clear keeps its own time.
            if(ToolboxUtils.getClearedDTCTimeStamp().isEmpty()){
                ToolboxUtils.setClearedDTCTimeStamp(fdtSessionSelfTestResults.getTimeStamp());

            }
            FilterDTCDataForClearedStorage clearedDTCFilter =
                    new FilterDTCDataForClearedStorage(getSelftestTranslation());
            // The filter needs the selected modules before it filters, so they are passed in
            // first.
            clearedDTCFilter.setSelectedModules(dtcModuleInfoList);
            list = commonFakeConnectionCheck(clearedDTCFilter);
        } catch (Exception ex) {
            // Any exception in the block, including one from a missing session result, is logged,
            // and processing continues with the empty list.
            LOG.error("Exception occured while getting Cleared DTC : {}", ex);
        }

        // An iterator is used because rows are removed while the list is traversed; removing
        // inside a for-each loop would throw ConcurrentModificationException.
        Iterator<SortModuleTestData> itr = list.iterator();

        while (itr.hasNext()) {
            SortModuleTestData sortModuleTestData = itr.next();
            // A row is dropped when its SAE code has exactly seven characters and its trimmed
            // failure type is not empty. For example, a seven-character code with failure type "
            // 1A " is removed, while a five-character code with the same failure type stays.
            if (sortModuleTestData.getSaeCode().length() == 7
                    && !sortModuleTestData.getFailureType().trim().isEmpty()) {
                itr.remove();
            }
        }
        // The remaining rows are enriched per module before they are packaged with the session's
        // time stamp, VIN and flags.
        sortModuleTestDataListCheck(list);
        return createSelftestResultsData(list);
    }

    /**
     * Checking the sortModuleTestData list
     *
     * @param list SortModuleTestData List
     */
    private void sortModuleTestDataListCheck(List<SortModuleTestData> list) {
        // Rows with completion status NoResponse are skipped. Every other row is compared against
        // every selected module, so a module listed twice runs the command twice for that row.
        for (SortModuleTestData sortModuleTestData : list) {
            String module = sortModuleTestData.getModule();
            if (!sortModuleTestData.getTestCompletionStatus().equals("NoResponse")) {
                for (ModuleDTCInfo moduleDTCInfo : dtcModuleInfoList) {
                    getmoduleDTCInfo(sortModuleTestData, module, moduleDTCInfo);
                }
            }
        }
    }

    /**
     * Common faked connection check for cleared dtc
     *
     * @param clearedDTCFilter FilterDTCDataForClearedStorage
     * @return List
     */
    private List<SortModuleTestData> commonFakeConnectionCheck(
            FilterDTCDataForClearedStorage clearedDTCFilter) {
        List<SortModuleTestData> list;
        // With a fake connection the data comes from, or is first stored into, the fake map
        // instead of the session map.
        if (Common.checkFakeConnection()) {
            list = createFakeSessionMap(clearedDTCFilter);
        } else {
            // A real connection filters the stored cleared DTCs against the current session's
            // merged rows.
            list = clearedDTCFilter.filterDTCDataWithCurrentDTCData(
                    clearedDTCDataInSessionMap, resultsDtcData);
        }
        return list;
    }

    /**
     * set the data from moduleDTCInfo to SortModuleTestData
     *
     * @param sortModuleTestData SortModuleTestData
     * @param module             String
     * @param moduleDTCInfo      ModuleDTCInfo
     */
    private void getmoduleDTCInfo(SortModuleTestData sortModuleTestData, String module,
                                  ModuleDTCInfo moduleDTCInfo) {
        // Only the selected module whose name equals the row's module is processed; other modules
        // leave the row unchanged.
        if (module.equals(moduleDTCInfo.getModule())) {
            // The selected module's protocol and specification are copied onto the row before the
            // command runs.
            sortModuleTestData.setProtocol(moduleDTCInfo.getProtocol());
            sortModuleTestData.setSpecificationCategory(moduleDTCInfo.getSpecification());
            sortModuleTestData.getSpecificationCategory();
            // The current pair is handed over through fields. The command receives this instance
            // and can read them through getSortModuleTestData and getModuleDTCDetails. They are
            // overwritten on every match, so only the latest pair is visible.
            this.sortModuleTestData = sortModuleTestData;
            this.moduleDTCInfo = moduleDTCInfo;

            // Uses the selftestTranslation field directly. getClearedDTCData has already created
            // it through getSelftestTranslation before reaching this point.
            SpecBasedProcessCommand specBasedProcessCommand =
                    new SpecBasedProcessCommand(selftestTranslation, this, true);
            // The command is invoked synchronously through CommandUtil before the next module is
            // compared.
            CommandUtil.invokeCommand(specBasedProcessCommand);
        }
    }

    /**
     * For VW, computing the DTC ID based on the DTC number and failure type, searching the DTC ID
     * in MDX and setting the DTC description based on it.
     *
     * @param sortModuleTestData SortModuleTestData
     * @param moduleDTCInfo      ModuleDTCInfo
     */
    public void setVwDTCInfo(SortModuleTestData sortModuleTestData, ModuleDTCInfo moduleDTCInfo) {
        // Captured before setSaeCodeAndFT blanks the row's failure type. The helper below needs
        // this original value to decide whether to append the MDX failure type to the SAE code.
        String failureType = sortModuleTestData.getFailureType();
        String dtcNum = String.format(DTC_NUM_HEX_FORMAT, sortModuleTestData.getDtcNumber());
        String dtcId = dtcNum + failureType;
        // Must run before the description lookup. It appends the failure type to the SAE code and
        // clears it, so dtcDescForClearAndRetestVW starts with an empty failure type read from the
        // row.
        setSaeCodeAndFT(sortModuleTestData);
        String dtcDescription = "";
        dtcDescription = dtcDescForClearAndRetestVW(sortModuleTestData, moduleDTCInfo, failureType);
        // A missing description, or one containing "??", is replaced by the generic no-description
        // message.
        if (dtcDescription == null || dtcDescription.contains("??")) {
            dtcDescription = Translator.getMessage(SELF_TEST_NO_DTC_DESC);
        }
        sortModuleTestData.setDescription(dtcDescription);
    }

    /**
     * For JMC, Setting the DTC description from MDL
     *
     * @param sortModuleTestData SortModuleTestData
     * @param moduleDTCInfo      ModuleDTCInfo
     */
    public void setJmcDTCInfo(SortModuleTestData sortModuleTestData, ModuleDTCInfo moduleDTCInfo) {
        String failureType = sortModuleTestData.getFailureType();
        String dtcNum = String.format(DTC_NUM_HEX_FORMAT, sortModuleTestData.getDtcNumber());
        // The id is the padded hex number plus the failure type. For example, number 418 with
        // failure type "1A" gives "0x01A2" + "1A" = "0x01A21A". It is built before setSaeCodeAndFT
        // clears the failure type.
        String dtcId = dtcNum + failureType;
        setSaeCodeAndFT(sortModuleTestData);
        String dtcDescription = "";
        // The lookup is keyed by the id and by the row's specification name, mapped to a
        // SpecificationCategory.
        dtcDescription =
                Translator.getDiagnosticTroubleCodeDescription(dtcId,
                        SpecificationCategory.getFromName(sortModuleTestData
                                .getSpecificationCategory()));
        if (dtcDescription == null || dtcDescription.contains("??")) {
            dtcDescription = Translator.getMessage(SELF_TEST_NO_DTC_DESC);
        }
        sortModuleTestData.setDescription(dtcDescription);
    }

    /**
     * Set the DTC description to SortModuleTestData
     *
     * @param sortModuleTestData SortModuleTestData
     * @param moduleDTCInfo      ModuleDTCInfo
     */
    public void setDTCInfo(SortModuleTestData sortModuleTestData, ModuleDTCInfo moduleDTCInfo) {
        String failureType = sortModuleTestData.getFailureType();
        String dtcNum = String.format(DTC_NUM_HEX_FORMAT, sortModuleTestData.getDtcNumber());
        // Unlike setJmcDTCInfo, the id here is the number alone, for example "0x01A2", and the
        // row's SAE code and failure type are left as they are.
        String dtcId = dtcNum;
        String dtcDescription = "";
        dtcDescription =
                Translator.getDiagnosticTroubleCodeDescription(dtcId,
                        SpecificationCategory.getFromName(sortModuleTestData
                                .getSpecificationCategory()));
        if (dtcDescription == null || dtcDescription.contains("??")) {
            dtcDescription = Translator.getMessage(SELF_TEST_NO_DTC_DESC);
        }
        sortModuleTestData.setDescription(dtcDescription);
    }

    /**
     * Appends the failure type to the SAE code unless the code equals the localized unknown-DTC
     * text, ignoring case. It then blanks the failure type and its description. For example,
     * "P0123" with failure type "1A" becomes "P01231A". A second call appends nothing because the
     * failure type is then empty.
     */
    private void setSaeCodeAndFT(SortModuleTestData sortModuleTestData) {
        if(sortModuleTestData.getSaeCode().equalsIgnoreCase(Translator.getMessage("selftest.test.dtc.unknown"))){
            sortModuleTestData.setSaeCode(sortModuleTestData.getSaeCode());
        } else {
            sortModuleTestData.setSaeCode(sortModuleTestData.getSaeCode()+sortModuleTestData.getFailureType());
        }
        sortModuleTestData.setFailureType("");
        sortModuleTestData.setFailureTypeDescription("");
    }

    /**
     * Computing the DTC ID based on the DTC number and failure type, searching the DTC ID in MDX
     * and generating the DTC description based on it.
     *
     * @param sortModuleTestData SortModuleTestData
     * @param moduleDTCInfo      ModuleDTCInfo
     * @param failureType        String
     * @return dtcDescription
     */
    private String dtcDescForClearAndRetestVW(SortModuleTestData sortModuleTestData,
                                              ModuleDTCInfo moduleDTCInfo, String failureType) {
        // dtcId must contain an underscore. The segment after the first underscore is used as the
        // MDX id, and an id without one throws ArrayIndexOutOfBoundsException.
        String dtcId = sortModuleTestData.getDtcId();
        // Empty when reached from setVwDTCInfo, because setSaeCodeAndFT has already cleared the
        // row's failure type.
        String mdxFailType = sortModuleTestData.getFailureType();
        // This fallback id uses lowercase, unpadded hex; for example, 418 gives "1a2".
        String dtcIdForDesc =
                Integer.toHexString(sortModuleTestData.getDtcNumber()) + mdxFailType;
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        BatonOwner batonOwner = commandInvoker.invoke(new GetBatonOwner());
        // The module node address is parsed as hex, for example "726" gives 1830. It selects the
        // MDX helper for the baton owner's application.
        MdxHelper mdxHelper = Common.getMDXHelper(Integer.parseInt(
                moduleDTCInfo.getModuleNodeAddress(), 16), batonOwner.getApplication());
        // Without an MDX helper, the fallback id and the row's failure type are used unchanged.
        if (mdxHelper != null) {
            Dtc dtc = validateDTCInMdx(dtcId.split("_")[1], mdxHelper);
            if (dtc != null) {
                // When MDX knows the DTC, the id switches to the padded upper-case form; for
                // example, 418 gives "0x01A2".
                dtcIdForDesc = String.format(DTC_NUM_HEX_FORMAT, dtc.getNumber());
                // Each failure info overwrites mdxFailType, so only the last one's failure
                // reference number survives. It is formatted as two upper-case hex digits; for
                // example, 7 gives "07".
                for (DtcFailureInfo ft : dtc.getDtcFailureInfo()) {
                    mdxFailType =
                            String.format("%02X",
                                    ft.getDtcFtb().getFailureRef().getNumber());
                }
            } else {
                // When MDX lacks the id, it is reported through the application view with the
                // "dtc_" prefix added back, and the fallback id is kept.
                String dtcIdValue = "dtc_" + dtcId.split("_")[1];
                SelfTestApplicationView.getSingleton().addMDXissueToGrafana(mdxHelper,
                        batonOwner.getApplication(),
                        moduleDTCInfo.getModuleNodeAddress(), dtcIdValue);
            }
        }

        // The failure type is appended last so both id forms carry it; for example, "0x01A2" and
        // "07" give "0x01A207".
        dtcIdForDesc += mdxFailType;
        // getGGDSDescription stores its result in selftestTranslation, and the next line reads it
        // back, so these two calls must stay in this order.
        selftestTranslation.getGGDSDescription(dtcIdForDesc,
                sortModuleTestData.getSpecificationCategory(), sortModuleTestData, dtcId);
        String dtcDescription = selftestTranslation.getDtcDescription();

        // Only when the caller's original failure type was empty does the SAE code gain the MDX
        // failure type, which may itself still be empty.
        if(failureType.equals("")) {
            sortModuleTestData.setSaeCode(sortModuleTestData.getSaeCode()+mdxFailType);
        }

        return dtcDescription;
    }

    /**
     * Gets the partnumber using did
     *
     * @param vehicleData Vehicles data
     * @param didID did ID
     * @param moduleNodeAddress Address of particular node
     * @return String
     */
    private String getMDXPartNumberDid(VehicleData vehicleData, int didID, String moduleNodeAddress) {
        try {
            // Finds the DID response for this DID on the given node in the vehicle topology and
            // returns it as a string. A TopologyDataException is logged and gives null.
            DidResponse didResponse = VehicleTopologyUtilities.findDidResponse(
                    vehicleData.getVehicle().getTopology(), didID, moduleNodeAddress);
            return didResponse.getResponse().getResponseAsString();
        } catch (TopologyDataException e) {
            LOG.error("Exception while reading did response:", e);
        }
        return null;
    }

    /**
     * Validating the DTC id present in MDX
     *
     * @param dtcId dtc id
     * @param mdxHelper MDXHelper
     * @return Dtc dtc
     */
    public Dtc validateDTCInMdx(String dtcId, MdxHelper mdxHelper) {
        try {
            // Returns null when MDX cannot resolve the id, so callers must check for null before
            // using the result.
            return mdxHelper.getDtcById(dtcId);
        } catch (MdxResolutionException e) {
            LOG.error("DTC id is not present in MDX :", e);
        }
        return null;
    }

    /**
     * Handle fake connection mode
     *
     * @param clearedDTCFilter FilterDTCDataForClearedStorage
     * @return SortModuleTestData List
     */
    private List<SortModuleTestData> createFakeSessionMap(
            FilterDTCDataForClearedStorage clearedDTCFilter) {
        List<SortModuleTestData> list = new ArrayList<>();
        // With a fake connection there is no stored cleared-DTC data yet. The first call therefore
        // fills clearedDTCDataInFakeMap from the session's own filtered results and returns an
        // empty list. Later calls filter the current results against that stored map.
        if (!clearedDTCDataInFakeMap.isEmpty()) {
            list = clearedDTCFilter
                    .filterDTCDataWithCurrentDTCData(clearedDTCDataInFakeMap,
                            clearedDTCFilter.filterDTCData(resultsDtcData));
        } else {
            Map<String, List<SortModuleTestData>> sortModuleTestData =
                    clearedDTCFilter.filterDTCData(resultsDtcData);
            Map<String, List<DTC>> dtcListMap = new HashMap<>();
            Set<Map.Entry<String, List<SortModuleTestData>>> sortModuleSet =
                    sortModuleTestData.entrySet();
            for (Map.Entry<String, List<SortModuleTestData>> sortModuleEntry : sortModuleSet) {
                List<DTC> dtcList = new ArrayList<>();
                for (SortModuleTestData sortModule : sortModuleEntry.getValue()) {
                    // Each filtered row becomes one DTC, keeping the row order within its key.
                    DTC dtc = clearedDTCFilter.createDTC(sortModule, null);
                    dtcList.add(dtc);
                }
                dtcListMap.put(sortModuleEntry.getKey(), dtcList);
            }
            // putAll fills the field, so the next call takes the non-empty branch above.
            clearedDTCDataInFakeMap.putAll(dtcListMap);
        }
        return list;
    }

    /**
     * Creates SelftestResultsData object from SortModuleTestData Lists
     *
     * @param list SortModuleTestData
     */
    private SelfTestResultsData createSelftestResultsData(List<SortModuleTestData> list) {

        // Header data is copied from the parsed session, and the cleared time stamp comes from the
        // toolbox store; only the row list comes from the caller.
        SelfTestResultsData testResultsData = new SelfTestResultsData();
        testResultsData.setTimeStamp(fdtSessionSelfTestResults.getTimeStamp());
        testResultsData.setClearedDTCTimeStamp(ToolboxUtils.getClearedDTCTimeStamp());
        testResultsData.setVin(fdtSessionSelfTestResults.getVin());
        testResultsData.setVinDescription(fdtSessionSelfTestResults.getVinDescription());
        testResultsData.setFordUser(fdtSessionSelfTestResults.isFordUser());
        testResultsData.setEtisClient(fdtSessionSelfTestResults.isEtisClient());
        testResultsData.setOnlineMode(fdtSessionSelfTestResults.isOnlineMode());
        testResultsData.setSortModuleData(list);
        testResultsData.setModuleTestCompletionStatus(
                fdtSessionSelfTestResults.getModuleTestCompletionStatus());
        return testResultsData;
    }

    /**
     * Singleton SelfTestSessionResults
     *
     * @return instance
     */
    public static synchronized SelfTestSessionResults getInstance() {
        // Creation happens under the class lock, so concurrent first calls still share one
        // instance.
        if (instance == null) {
            instance = new SelfTestSessionResults();
        }
        return instance;
    }

    /**
     * Remove instance for self test
     *
     */
    public static synchronized void removeInstance() {
        // Only the static reference is cleared. Callers still holding the old object keep using
        // it.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Parases self test results.
     *
     * @param dtcModuleInfoList - Array list of DTCModuleInfo
     * @return SelfTestResultsData
     */
    public SelfTestResultsData parseResultsData(List<ModuleDTCInfo> dtcModuleInfoList) {
        // Builds a fresh result object. The header flags are worked out before the module loop
        // runs.
        SelfTestResultsData testResultsData = new SelfTestResultsData();
        ViewUserData userData = CommandUtil.invokeCommand(new GetUser());
        boolean isFordUserType = false;
        boolean isEtisClient = false;
        // Online mode is the inverse of the offline check.
        boolean onlineMode = !Common.checkOfflineMode();

        // With the generic toolbox active, the VIN and its description are blanked instead of
        // being read from the vehicle.
        if (RecordingMetadataHelper.isGenericToolBoxActivated()) {
            testResultsData.setVin("");
            testResultsData.setVinDescription("");
        } else {
            testResultsData.setVin(Common.getVinNumber());
            testResultsData.setVinDescription(Common.getVinDescription());
        }

        // A missing user leaves the user flag false. Any user whose type is not non-dealer sets it
        // to true.
        if (userData != null) {
            if (!userData.getUserType().isNonDealer()) {
                isFordUserType = true;
            }
        }

        Client client = CommandUtil.invokeCommand(new GetApplicationClient());
        // Only the single client value compared here sets the client flag; every other client
        // leaves it false.
        if (Client.ETIS == client) {
            isEtisClient = true;
        }
        testResultsData.setFordUser(isFordUserType);
        testResultsData.setEtisClient(isEtisClient);
        testResultsData.setOnlineMode(onlineMode);

        List<SortModuleTestData> sortModules = new ArrayList<>();
        List<ModuleTestCompletionStatus> moduleCompletionStatus = new ArrayList<>();
        // Ensures the translation helper exists, because the loop below calls the field directly.
        selftestTranslation = getSelftestTranslation();
        SortModuleTestData sortModuleTestData;

        // A null module list yields a result with no rows and no completion statuses.
        if (dtcModuleInfoList != null) {
            for (ModuleDTCInfo dtcModuleList : dtcModuleInfoList) {
                List<DtcList> moduleDtcList = dtcModuleList.getModuleDtcList();

                // A module with no test lists gets one blank DtcList appended, so it still passes
                // through the loop below and adds a completion-status entry.
                if (moduleDtcList.isEmpty()) {
                    DtcList dtcList = new DtcList();
                    moduleDtcList.add(dtcList);
                }

                if (!moduleDtcList.isEmpty()) {
                    for (DtcList dtcList : moduleDtcList) {
                        LOG.debug(dtcList.getTestId());
                        // A test with an id gets a localized description keyed by "selftest." plus
                        // the upper-cased id; for example, "cont" gives "selftest.CONT". Locale.US
                        // keeps that key independent of the default locale's case rules.
                        if (dtcList.getTestId() != null) {
                            dtcList.setTestDesc(Translator.getMessage("selftest."
                                    + dtcList.getTestId().toUpperCase(Locale.US)));
                        }

                        if (!dtcModuleList.isCMDTCSupported()
                                && "CONT".equals(dtcList.getTestId())) {
                            // CMDTCs not supported by the module: add a placeholder row for table display
                            sortModuleTestData = setSortModuleTestData(dtcModuleList, dtcList);
                            // The placeholder has SAE code "NA", blank DTC fields, and empty
                            // counter and extended-data containers rather than nulls.
                            sortModuleTestData.setSaeCode("NA");
                            sortModuleTestData.setDtcId("");
                            sortModuleTestData.setFailureType("");
                            sortModuleTestData.setFailureTypeDescription("");
                            sortModuleTestData.setStatusByte("");
                            sortModuleTestData.setStatusByteDescription("");
                            sortModuleTestData.setDtcFormat("");
                            sortModuleTestData.setDescription(Translator
                                    .getMessage("selftest.failure.nocmdtcs"));
                            sortModuleTestData.setDescriptionExpanded(false);
                            sortModuleTestData.setSelectedTestType("N/A");
                            sortModuleTestData.setCounterValueMap(new HashMap<>());
                            sortModuleTestData.setExtendedDataRecord(new ArrayList<ExtendedDataRecordList>());
                            sortModules.add(sortModuleTestData);
                        }
                        // Rows come from the DTC info list when it has entries. A CONT or MODE2
                        // test on a module without CMDTC support also takes this branch with no
                        // DTCs, so it gets no blank row from the else branch. For CONT, the
                        // placeholder above is then the only row.
                        if ((dtcList.getDtcInfoList() != null && !dtcList.getDtcInfoList().isEmpty())
                                || (!dtcModuleList.isCMDTCSupported()
                                && "CONT".equals(dtcList.getTestId()))
                                || (!dtcModuleList.isCMDTCSupported()
                                && "MODE2".equals(dtcList.getTestId()))) {

                            // A null info list adds no rows in this branch.
                            if (dtcList.getDtcInfoList() != null) {
                                for (DTCInfo dtcInfo : dtcList.getDtcInfoList()) {
                                    sortModuleTestData = setSortModuleTestData(dtcModuleList, dtcList);
                                    if (dtcInfo != null) {
                                        // An entry with neither a DTC object nor a nonzero number,
                                        // or without a failure type, becomes a row that keeps only
                                        // its failure type code. All other fields are blank or
                                        // empty.
                                        if ((dtcInfo.getDtc() == null && dtcInfo.getDtcNum() == 0)
                                                || dtcInfo.getFailureType() == null) {
                                            sortModuleTestData.setSaeCode("");
                                            sortModuleTestData.setFailureTypeCode(dtcInfo.getFailureTypeCode());
                                            sortModuleTestData.setFailureType("");
                                            sortModuleTestData.setFailureTypeDescription("");
                                            sortModuleTestData.setStatusByte("");
                                            sortModuleTestData.setStatusByteDescription("");
                                            sortModuleTestData.setSnapshots(null);
                                            sortModuleTestData
                                                    .setTsbDidList(new ArrayList<>());
                                            sortModuleTestData.setCounterValueMap(
                                                    new HashMap<>());
                                            sortModuleTestData
                                                    .setExtendedDataRecord(new ArrayList<ExtendedDataRecordList>());
                                        } else {
                                            // Otherwise the DTC format is copied, and the DTC
                                            // info, row and test id are passed to the translation
                                            // helper.
                                            sortModuleTestData.setDtcFormat(dtcInfo.getDtcFormat());
                                            selftestTranslation.getTranslatedValues(dtcInfo, sortModuleTestData,
                                                    dtcList.getTestId(), true);
                                        }
                                    } else {
                                        // A null entry still adds a row, with a blank SAE code.
                                        sortModuleTestData.setSaeCode("");
                                    }
                                    sortModules.add(sortModuleTestData);
                                }
                            }
                        } else {
                            // A test with no DTCs and no special case yields one blank row. Its
                            // status defaults to "Completed" only when the DtcList supplied none.
                            sortModuleTestData = setSortModuleTestData(dtcModuleList, dtcList);
                            sortModuleTestData.setSaeCode("");
                            sortModuleTestData.setDtcId("");
                            sortModuleTestData.setDtcFormat("");
                            sortModuleTestData.setDescription("");
                            sortModuleTestData.setFailureType("");
                            sortModuleTestData.setFailureTypeDescription("");
                            sortModuleTestData.setStatusByte("");
                            sortModuleTestData.setStatusByteDescription("");
                            sortModuleTestData.setSnapshots(null);
                            sortModuleTestData.setTsbDidList(new ArrayList<>());
                            if (sortModuleTestData.getTestCompletionStatus() == null) {
                                sortModuleTestData.setTestCompletionStatus("Completed");
                            }
                            sortModuleTestData.setCounterValueMap(new HashMap<>());
                            sortModuleTestData.setExtendedDataRecord(new ArrayList<ExtendedDataRecordList>());
                            // The two NRC handlers cover separate codes: 146, 147 and 136 in one,
                            // and 0xF0 to 0xF2 in the other. Neither overwrites the other's
                            // description, and the second also requires the status "Negative
                            // Response".
                            setNRCTestCompletionStatusWithDescription(sortModuleTestData, dtcList.getNrcOrError());
                            setNRCTestCompletionStatus(dtcList.getTestStatus(), sortModuleTestData,
                                    dtcList.getNrcOrError());
                            sortModules.add(sortModuleTestData);
                        }
                        // Every DtcList adds exactly one completion status, whichever branch it
                        // took.
                        moduleCompletionStatus
                                .add(new ModuleTestCompletionStatus(dtcList.getTestId(),
                                        dtcList.getTestStatus()));
                    }
                }
            }
        }

        //Decoding the Snapshot
        convertSnapShotData(sortModules);

        //Combine multi SRC DTC
        SelfTestSessionSortModuleData selfTestSessionSortModuleData = new SelfTestSessionSortModuleData();
        // Units are converted before rows are combined. The combined list goes into the result,
        // and the helper's per-key map replaces resultsDtcData for later cleared-DTC filtering.
        List<SortModuleTestData> modifiedList = selfTestSessionSortModuleData.createSortModuleTestDataJson(sortModules);
        resultsDtcData = selfTestSessionSortModuleData.getDataMap();
        testResultsData.setSortModuleData(modifiedList);
        testResultsData.setModuleTestCompletionStatus(moduleCompletionStatus);
        // The result becomes the session results that getClearedDTCData reads; a global flag is
        // then set on the vehicle information.
        setFDTSessionSelfTestResults(testResultsData);
        HmiVehicleInformation.setIsviewCMDTCsPresent(true);
        return testResultsData;
    }

    /**
     * Sets DTC Info in Module Test Data
     *
     * @param dtcInfo            DTCInfo
     * @param sortModuleTestData SortModuleTestData
     */
    public void setDtcInfoInModuleTestData(DTCInfo dtcInfo, SortModuleTestData sortModuleTestData) {

        // Reads the values selftestTranslation holds from its last lookup, so it must be filled
        // for this dtcInfo before the call.
        String dtcDescription = "";
        dtcDescription = selftestTranslation.getDtcDescription();
        String statusByteTranslation = selftestTranslation.getStatusByteTranslation();
        String failureByteTranslation = selftestTranslation.getFailureByteTranslation();
        String statusByteDesc = selftestTranslation.getDtcStatusByteDesc();

        String failureTypeNumber = selftestTranslation.getFailureTypeNumber();
        LOG.debug("DTC {} - {}", dtcInfo.getSaeCode(), dtcDescription);
        // dtcInfo.getFailureType() must be non-null here, or this debug call throws a
        // NullPointerException.
        LOG.debug("FailureType  {} - {}", dtcInfo.getFailureType().getNumber(),
                failureByteTranslation);
        LOG.debug("Statusbyte {} - {}", dtcInfo.getStatusByteDesc(), statusByteTranslation);
        // A missing DTC object gives an empty id. The number prefers the DTC object's nonzero
        // number and otherwise falls back to dtcInfo's own number; for example, an object number
        // of 0 and a dtcNum of 418 give 418.
        String dtcId = dtcInfo.getDtc() != null ? dtcInfo.getDtc().getId() : "";
        int dtcNumber = dtcInfo.getDtc() != null && dtcInfo.getDtc().getNumber() != 0
                        ? dtcInfo.getDtc().getNumber()
                        : dtcInfo.getDtcNum();
        sortModuleTestData.setDtcNumber(dtcNumber);
        sortModuleTestData.setDtcId(dtcId);
        sortModuleTestData.setDescription(dtcDescription);
        sortModuleTestData.setFailureTypeCode(dtcInfo.getFailureTypeCode());
        sortModuleTestData.setFailureType(failureTypeNumber);
        sortModuleTestData.setFailureTypeDescription(failureByteTranslation);
        sortModuleTestData.setRawStatusByte(dtcInfo.getStatusByteDesc());
        sortModuleTestData.setStatusByte(statusByteDesc);
        sortModuleTestData.setStatusByteDescription(statusByteTranslation);
        sortModuleTestData.setSaeCode(dtcInfo.getSaeCode());
        // Snapshots are attached before setSnapShotRealTimeData runs at the end, because that
        // method reads them.
        addSnapshot(sortModuleTestData, dtcInfo.getDtcSnapshot());
        sortModuleTestData.setCounterValueMap(dtcInfo.getCounterValueMap());
        // This server-failure flag is only raised here and is never cleared.
        if (dtcInfo.isPtsServerCommunicationFail()) {
            sortModuleTestData.setPtsServerCommunicationFail(true);
        }
        sortModuleTestData.setDiagProceLinkVinNotSupported(dtcInfo.isDiagProceLinkVinNotSupported());
        sortModuleTestData.setDiagProceLinkServerCommunicationFail(
                dtcInfo.isDiagProceLinkServerCommunicationFail());
        sortModuleTestData.setTsbDidList(dtcInfo.getTsbDid());
        sortModuleTestData.setDiagnosticProcedureLinks(dtcInfo.getDiagnosticProcedureLink());
        setSnapShotRealTimeData(sortModuleTestData);
    }

    /**
     * To set the physical network name.
     *
     * @param physicalNetworkName String
     * @return Physical Network Name String
     */
    private String setPhysicalNetworkNameDescriptionFromMap(
            String physicalNetworkName) {
        // The map is rebuilt on every call, and lookup is exact and case-sensitive. For example,
        // "HS 2" and "HS2a" both give "HS-CAN2", while "hs2" or a null name give an empty string.
        Map<String, String> networkNameMap = new HashMap<>();
        networkNameMap.put("HS", "HS-CAN");
        networkNameMap.put("HS1", "HS-CAN1");
        networkNameMap.put("HS 1", "HS-CAN1");
        networkNameMap.put("HS1a", "HS-CAN1");
        networkNameMap.put("HS_CAN1", "HS-CAN1");
        networkNameMap.put("HS2", "HS-CAN2");
        networkNameMap.put("HS 2", "HS-CAN2");
        networkNameMap.put("HS2a", "HS-CAN2");
        networkNameMap.put("HS_CAN2", "HS-CAN2");
        networkNameMap.put("HS3", "HS-CAN3");
        networkNameMap.put("HS 3", "HS-CAN3");
        networkNameMap.put("HS3a", "HS-CAN3");
        networkNameMap.put("HS_CAN3", "HS-CAN3");
        networkNameMap.put("HS4", "HS-CAN4");
        networkNameMap.put("HS 4", "HS-CAN4");
        networkNameMap.put("HS4a", "HS-CAN4");
        networkNameMap.put("HS_CAN4", "HS-CAN4");
        networkNameMap.put("MS1", "MS-CAN1");
        networkNameMap.put("MS 1", "MS-CAN1");
        networkNameMap.put("MS1a", "MS-CAN1");
        networkNameMap.put("MS_CAN1", "MS-CAN1");
        networkNameMap.put("MS2", "MS-CAN2");
        networkNameMap.put("MS 2", "MS-CAN2");
        networkNameMap.put("MS2a", "MS-CAN2");
        networkNameMap.put("MS_CAN2", "MS-CAN2");
        networkNameMap.put("MS3", "MS-CAN3");
        networkNameMap.put("MS 3", "MS-CAN3");
        networkNameMap.put("MS3a", "MS-CAN3");
        networkNameMap.put("MS_CAN3", "MS-CAN3");
        networkNameMap.put("MS4", "MS-CAN4");
        networkNameMap.put("MS 4", "MS-CAN4");
        networkNameMap.put("MS4a", "MS-CAN4");
        networkNameMap.put("MS_CAN4", "MS-CAN4");
        networkNameMap.put("FD", "FD-CAN");
        networkNameMap.put("FD1", "FD-CAN1");
        networkNameMap.put("FD1a", "FD-CAN1");
        networkNameMap.put("FD 1", "FD-CAN1");
        networkNameMap.put("FD_CAN1", "FD-CAN1");
        networkNameMap.put("FD-CAN1", "FD-CAN1");
        networkNameMap.put("MS", "MS-CAN");

        if (networkNameMap.containsKey(physicalNetworkName)) {
            return networkNameMap.get(physicalNetworkName);
        }
        return "";
    }

    /**
     * @param dtcModuleList ModuleDTCInfo
     * @param dtcList       DtcList
     * @return SortModuleTestData instance
     */
    private SortModuleTestData setSortModuleTestData(ModuleDTCInfo dtcModuleList,
                                                     DtcList dtcList) {
        SortModuleTestData sortModuleTestData = new SortModuleTestData();
        setModuleTestData(dtcModuleList, sortModuleTestData);
        // The acronym description of the physical network name is tried first. A null result, or
        // one containing "??", falls back to the alias map, whose canonical name is translated
        // again. An unknown alias gets the default acronym text.
        String physicalNetworkNameDescription =
                Translator.getAcronymDescription(sortModuleTestData.getPhysicalNetworkName(), null);
        sortModuleTestData.setPhysicalNetworkNameDescription(physicalNetworkNameDescription);
        if (physicalNetworkNameDescription == null || physicalNetworkNameDescription
                .contains("??")) {
            String physicalNetworkNameFromMap =
                    setPhysicalNetworkNameDescriptionFromMap(
                            sortModuleTestData.getPhysicalNetworkName());
            if (!physicalNetworkNameFromMap.isEmpty()) {
                sortModuleTestData.setPhysicalNetworkNameDescription(Translator
                        .getAcronymDescription(physicalNetworkNameFromMap, null));
            } else {
                sortModuleTestData.setPhysicalNetworkNameDescription(
                        Translator.getMessage("selftest.acronym.default.text"));
            }
        }

        // isAllCMDTCs is read when the row is created, so changing it later does not alter rows
        // already built.
        setRealTimeDesc(dtcModuleList, sortModuleTestData);
        if (isAllCMDTCs) {
            setAllCmdtcsTest(dtcList, sortModuleTestData);
        }
        // Test type and status come from the DtcList; parseResultsData may overwrite the status
        // afterwards.
        sortModuleTestData.setTestType(dtcList.getTestId());
        sortModuleTestData.setTestCompletionStatus(dtcList.getTestStatus());
        return sortModuleTestData;
    }

    /**
     * @param dtcModuleList      ModuleDTCInfo
     * @param sortModuleTestData SortModuleTestData
     */
    private void setRealTimeDesc(ModuleDTCInfo dtcModuleList,
                                 SortModuleTestData sortModuleTestData) {
        //Realtime data for JMC
        sortModuleTestData
                .setCurrentDD00Description(dtcModuleList.getCurrentDD00Description());
        sortModuleTestData.setCurrentDD00Value(dtcModuleList.getCurrentDD00Value());
        sortModuleTestData.setCurrentDD00Unit(dtcModuleList.getCurrentDD00Unit());
        //VW FD12 manufacturer did
        sortModuleTestData.setCurrentFD12Value(dtcModuleList.getCurrentFD12Value());
        sortModuleTestData.setCurrentFD12Unit(dtcModuleList.getCurrentFD12Unit());
        VehicleManufacturer vehicle =
                GetCurrentVehicle.getCurrentVehicle().getVehicleManufacturer();
        // For the two manufacturers checked, a missing DD00 value blanks the DD00 description that
        // was just copied.
        if ((vehicle == VehicleManufacturer.JMC || vehicle == VehicleManufacturer.VW)
                && dtcModuleList.getCurrentDD00Value() == null) {
            sortModuleTestData.setCurrentDD00Description("");
        }
    }

    /**
     * @param dtcModuleList      ModuleDTCInfo
     * @param sortModuleTestData SortModuleTestData
     */
    private void setModuleTestData(ModuleDTCInfo dtcModuleList,
                                   SortModuleTestData sortModuleTestData) {
        // Copies module identity, addressing, specification, protocol, selected test and network
        // fields onto the new row.
        sortModuleTestData.setModule(dtcModuleList.getModule());
        sortModuleTestData.setModuleNodeAddress(dtcModuleList.getModuleNodeAddress());
        sortModuleTestData.setModuleDescription(dtcModuleList.getModuleName());
        sortModuleTestData.setSpecificationCategory(dtcModuleList.getSpecification());
        sortModuleTestData.setProtocol(dtcModuleList.getProtocol());
        sortModuleTestData.setSelectedTestType(dtcModuleList.getSelectedTestId());
        sortModuleTestData.setNetwork(dtcModuleList.getNetworkType());
        sortModuleTestData.setPhysicalNetworkName(
                dtcModuleList.getPhysicalNetworkName());
    }

    /**
     * Sets the Negative Response Code message as description for required Module Test Data
     *
     * @param sortModuleTestData SortModuleTestData
     * @param nrcOrError         NRCodeOrError
     */
    private void setNRCTestCompletionStatusWithDescription(SortModuleTestData sortModuleTestData,
                                                           NRCodeOrError nrcOrError) {
        // Only these three codes set a description, taken from NegErrorCode. Any other code, or a
        // null nrcOrError, leaves the description as it was.
        if (nrcOrError != null)
          {
            if (nrcOrError.getNegResCode() == 146 || nrcOrError.getNegResCode()
                    == 147 || nrcOrError.getNegResCode() == 136) {
                String negativeRes = NegErrorCode.getNRCMessage(nrcOrError.getNegResCode());
                sortModuleTestData.setDescription(negativeRes);
            }
        }

    }

    private void setNRCTestCompletionStatus(String testStatus,
                                            SortModuleTestData sortModuleTestData, NRCodeOrError nrcOrError) {
        //update Current layer
        if ("Negative Response".equals(testStatus) && nrcOrError != null) {
        	// The vehicle's read-current-DID node entry is updated first, whatever the NRC code
        	// is.
        	updateVRCDL(sortModuleTestData.getModuleNodeAddress());
            // Codes 0xF0, 0xF1 and 0xF2 mark the row as an OTA negative response with a matching
            // localized message. Other codes change nothing on the row.
            switch (nrcOrError.getNegResCode()) {
                case 0xF0:
                    sortModuleTestData.setTestCompletionStatus("Negative Response OTA");
                    sortModuleTestData.setDescription(Translator.getMessage("ota.event.inprogress"));
                    break;
                case 0xF1:
                	sortModuleTestData.setTestCompletionStatus("Negative Response OTA");
                	sortModuleTestData.setDescription(Translator.getMessage("ota.module.extend.diag.retry"));
                    break;
                case 0xF2:
                    sortModuleTestData.setTestCompletionStatus("Negative Response OTA");
                    sortModuleTestData.setDescription(Translator.getMessage("ota.module.diag.priority.retry"));
                    break;
                default:
                    break;
            } 
        }
    }
        
    /**
     * Finds node responses whose address equals the hex-parsed node address, for example "726"
     * gives 1830. It copies the virtual network module's negative response code onto each match
     * and marks a mismatch and the NRC state. A null response set or a null code changes nothing.
     */
    private void updateVRCDL(String nodeAddres) {
    	VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
    	Set<NodeResponse> nodeRes = vehicleData.getVehicleReadCurrentDidList();
    	if(nodeRes != null) {
    		for (NodeResponse nodeResponse : nodeRes) {
    			if(nodeResponse.getNode().getAddress() == Integer.parseInt(nodeAddres, 16)) {
    				BaseModule module = VirtualNetwork.getInstance().getModule(nodeResponse.getNode().getAddress());
    				NegativeResponseCode negResCode = VirtualNetworkHelper.getNegResponseCode(module);
    				if(negResCode != null) {
    					nodeResponse.getResponseStatus().setNegativeResponseCode(Integer.toString(negResCode.getCode()));
    					nodeResponse.getResponseStatus().setSnMismatch(true);
    					nodeResponse.getResponseStatus().setResponseState(NodeResponseStatusImpl.ResponseState.NRC);
    				}
    			}
    		}
    	}
    }
    /**
     * Gets cmdtcs
     *
     * @param dtcList            DtcList
     * @param sortModuleTestData SortModuleTestData
     */
    private void setAllCmdtcsTest(DtcList dtcList, SortModuleTestData sortModuleTestData) {
        // Rows for CONT or HISTORICAL get a one-entry status list built from the row's own status.
        // Rows of any other test get an empty list.
        List<ModuleTestCompletionStatus> testPresentForDtc = new ArrayList<>();
        if ("CONT".equals(dtcList.getTestId())) {
            sortModuleTestData.setCmdtcTestType(dtcList.getTestId());
            ModuleTestCompletionStatus moduleTestCompletionStatus =
                    new ModuleTestCompletionStatus(sortModuleTestData.getCmdtcTestType(),
                            sortModuleTestData.getTestCompletionStatus());
            testPresentForDtc.add(moduleTestCompletionStatus);
        } else if ("HISTORICAL".equals(dtcList.getTestId())) {
            sortModuleTestData.setHistoricalTestType(dtcList.getTestId());
            ModuleTestCompletionStatus moduleTestCompletionStatus =
                    new ModuleTestCompletionStatus(sortModuleTestData.getHistoricalTestType(),
                            sortModuleTestData.getTestCompletionStatus());
            testPresentForDtc.add(moduleTestCompletionStatus);
        }
        sortModuleTestData.setModuleTestCompletionStatus(testPresentForDtc);
    }

    /**
     * Sets snapshot real time data
     *
     * @param sortModuleTestData SortModuleTestData
     */
    private void setSnapShotRealTimeData(SortModuleTestData sortModuleTestData) {
        // Null or empty snapshots leave the real-time value and unit unset.
        if (sortModuleTestData.getSnapshots() != null && !sortModuleTestData.getSnapshots().isEmpty()) {
            for (SnapshotTestData snapshotData : sortModuleTestData.getSnapshots()) {
                for (PidTestData pidTestData : snapshotData.getPids()) {
                    setReatTimeData(sortModuleTestData, pidTestData);
                }
            }
        }
    }

    /**
     * Sets Real Time Data from the matching pid
     *
     * @param sortModuleTestData SortModuleTestData
     * @param pidTestData        PidTestData
     */
    private void setReatTimeData(SortModuleTestData sortModuleTestData, PidTestData pidTestData) {
        // The row's real-time description must equal a PID name exactly. The last matching PID
        // across all snapshots wins.
        if (sortModuleTestData.getSnapShotRealTimeDescription().equals(pidTestData.getName())) {
            sortModuleTestData.setSnapShotRealTimeValue(pidTestData.getValue());
            sortModuleTestData.setSnapShotRealTimeUnit(pidTestData.getUnit());
        }
    }

    /**
     * Adds snapshots to the module test data
     *
     * @param sortModuleTestData SortModuleTestData
     * @param shapshotDids       List<SnapShotDID>
     */
    private void addSnapshot(SortModuleTestData sortModuleTestData, List<SnapShotDID> shapshotDids) {
        // Null snapshot input clears the row's snapshots. A non-null list whose entries all lack
        // DIDs leaves the row's snapshots untouched.
        if (shapshotDids != null) {
            List<SnapshotTestData> snapshots = new ArrayList<>();
            for (SnapShotDID snapShotDID : shapshotDids) {
                List<DID> list = snapShotDID.getDidList();
                if (list != null && !list.isEmpty()) {
                    setSnapShotTestData(sortModuleTestData, snapshots, snapShotDID, list);
                } else {
                    LOG.debug("No DIDs found");
                }
            }
        } else {
            sortModuleTestData.setSnapshots(null);
        }
    }

    /**
     * @param sortModuleTestData SortModuleTestData
     * @param snapshots          SnapshotTestData List
     * @param snapShotDID        SnapShotDID
     * @param list               DID List
     */
    private void setSnapShotTestData(SortModuleTestData sortModuleTestData, List<SnapshotTestData> snapshots,
                                     SnapShotDID snapShotDID, List<DID> list) {
        LOG.debug("Number of dids: {}", list.size());
        SnapshotTestData snapshot = setSnapshotData(snapShotDID.getSnapshotMode(), list);
        snapshot.setIncompleteFFData(snapShotDID.isIncompleteFFData());
        snapshots.add(snapshot);
        // The same list is set again after each add, so the row ends up with every snapshot that
        // had DIDs.
        sortModuleTestData.setSnapshots(snapshots);
    }

    /**
     * Setting the snapshot
     *
     * @param snapshotMode  String
     * @param list          DID List
     * @return snapshot
     */
    public SnapshotTestData setSnapshotData(String snapshotMode, List<DID> list) {
        SnapshotTestData snapshot = new SnapshotTestData();
        String data;
        String desc;
        LOG.debug("Snapshot mode : {}", snapshotMode);

        // The snapshot mode string doubles as the snapshot's id.
        snapshot.setId(snapshotMode);
        List<PidTestData> pids = new ArrayList<>();
        for (DID did : list) {
            // A null DID value is stored as the text "null".
            data = did.getValue() != null ? did.getValue() : "null";
            // The display title comes from the translator's signal title for the DID name, while
            // the DID's own description is kept separately.
            desc = Translator.getSignalTitle(did.getName());
            PidTestData pidData =
                    new PidTestData(did.getId(), did.getDesc(), data, did.getUnit(),
                            desc, did.getSignal(), did.getOriginalValue());
            pidData.setUnitsConverter(did.getUnitsConverter());
            pidData.setRawBytes(did.getData());
            pidData.setSignalID(did.getSignalID());
            pidData.setSupported(did.isSupported());
            pids.add(pidData);
        }
        snapshot.setPids(pids);
        return snapshot;
    }

    /**
     * Perform the unit conversion for the snapshot pids and extended data records
     *
     * @param sortClearedModuleTestData List<SortModuleTestData>
     */
    private void convertSnapShotData(List<SortModuleTestData> sortClearedModuleTestData) {
        // Each PID and each extended data record gets its own new helper for unit conversion; null
        // lists are skipped, and an empty record list is skipped as well.
        for (SortModuleTestData clearedModule : sortClearedModuleTestData) {
            List<SnapshotTestData> snapshotsList = clearedModule.getSnapshots();
            if (snapshotsList != null) {
                for (SnapshotTestData snapshot : snapshotsList) {
                    List<PidTestData> pidsList = snapshot.getPids();
                    if (pidsList != null) {
                        for (PidTestData pid : pidsList) {
                            SnapshotChangeUnitHelper snapshotChangeUnitHelper = new SnapshotChangeUnitHelper();
                            snapshotChangeUnitHelper.performUnitsConversionforPid(pid);
                        }
                    }
                }
            }
            List<ExtendedDataRecordList> extendedDataRecordsList = clearedModule.getExtendedDataRecord();
            if (extendedDataRecordsList != null && !extendedDataRecordsList.isEmpty()) {
                for (int index = 0; index <= extendedDataRecordsList.size() - 1; index++) {
                    ExtendedDataRecordList extDataRecordList = extendedDataRecordsList.get(index);
                    List<ExtendedDataRecord> extDataRecords = extDataRecordList
                            .getExtendedDataRecordList();
                    if (extDataRecords != null) {
                        for (ExtendedDataRecord extDataRecord : extDataRecords) {
                            ExtendedDataRecordUnitChangeHelper extDataRecordUnitChangeHelper = new ExtendedDataRecordUnitChangeHelper();
                            extDataRecordUnitChangeHelper.performUnitsConversionforExtDataRecord(extDataRecord);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used to get Sort Module Test Data
     *
     * @return sortModuleTestData
     */
    public SortModuleTestData getSortModuleTestData() {
        // Set by getmoduleDTCInfo for the command it runs; null before the first module match.
        return sortModuleTestData;
    }

    /**
     * Used get Module DTC Information
     *
     * @return moduleDTCInfo
     */
    public ModuleDTCInfo getModuleDTCDetails() {
        // Set together with the row in getmoduleDTCInfo; null before the first module match.
        return moduleDTCInfo;
    }

    /**
     * Used to get Specification name
     *
     * @return specificationName
     */
    public String getSpecificationName() {
        return specificationName;
    }

    /**
     * Current row and module handed to SpecBasedProcessCommand; overwritten by each
     * getmoduleDTCInfo match.
     */
    private SortModuleTestData sortModuleTestData;
    private ModuleDTCInfo moduleDTCInfo;
    private String specificationName;
    private DTCInfo dtcInfo;
    private String dtcDescription;
    private String failureTypeNumber;
    /**
     * Upper-case hex with a 0x prefix, padded to at least four digits. For example, 418 gives
     * "0x01A2" and 74565 gives "0x12345".
     */
    private static final String DTC_NUM_HEX_FORMAT="0x%04X";
    /**
     * Message key for the generic no-description text used by the three description setters.
     */
    private static final String SELF_TEST_NO_DTC_DESC = "selftest.no.desc";
    private static final String SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS =
            "SELF_TEST_SUPPORTS_DTC_DESCRIPTIONS";
}
