package com.melbevan.fdt.application.selftest.tests.allcmdtc;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.fdrs.core.perf.OperationManager;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.remote.diag.RDRetrieveDTCs;
import com.melbevan.fdt.application.selftest.remote.diag.RDSelftestHelper;
import com.melbevan.fdt.application.selftest.remote.diag.SelfTestRDImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.tests.extendeddata.ExtendedDataRecordHelper;
import com.melbevan.fdt.application.selftest.utils.RDSelftestUtil;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ExtendedDataRecordList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.ModuleTestSelect;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the "All CMDTCs" self test: the continuous DTCs of every module, then on request their
 * snapshots, the mode 2 freeze frames, extended data, data collection and the UDS permanent DTCs,
 * each through the same per-module tests the physical self test runs.
 */
public class AllCMDTCHelper {

    private static final Logger LOG = LoggerFactory.getLogger(AllCMDTCHelper.class);

    private final SelfTestImpl stImpl;

    private final SelftestHelper stHelper;

    private final SelfTestRDImpl stRDImpl;

    /** The modules of the last run with their results, in run order. */
    private final Map<Module, ModuleDTCInfo> moduleResults = new LinkedHashMap<>();

    private final List<ModuleDTCInfo> modDtcListForResult = new ArrayList<>();

    private final List<Thread> snapshotThreadsList = new ArrayList<>();

    private ExtendedDataRecordHelper extendedDataRecordHelper;

    public AllCMDTCHelper(SelfTestImpl stImpl, SelftestHelper stHelper, SelftestUtil stUtil) {
        this.stImpl = stImpl;
        this.stHelper = stHelper;
        this.stRDImpl = null;
    }

    public AllCMDTCHelper(SelfTestRDImpl stRDImpl, RDSelftestHelper rdHelper, RDSelftestUtil rdUtil) {
        this.stImpl = null;
        this.stHelper = null;
        this.stRDImpl = stRDImpl;
    }

    /** Reads the continuous DTCs of every selected module and adds each module's result to the list. */
    public void processAllCMDTCs(List<ModuleDTCInfo> modDtcList, String testId) {
        moduleResults.clear();
        modDtcListForResult.clear();
        for (ModuleTestSelect modTest : new ArrayList<>(stImpl.getSelectedModuleTests())) {
            Module module = modTest.getModule();
            if (module == null || stImpl.isAppStopping()) {
                continue;
            }
            ModuleDTCInfo modDtcs = stImpl.getSelfTestUtil().createModuleDTCInfo(module, testId,
                    stImpl.getSelfTestUtil().getModuleProtocol(module.getNodeAddress()));
            modDtcs.setModuleDtcList(new ArrayList<DtcList>());
            modDtcs = stHelper.startCONTTest(module, modDtcs);
            moduleResults.put(module, modDtcs);
            modDtcList.add(modDtcs);
        }
        modDtcListForResult.addAll(modDtcList);
        // Ended by SelfTestImpl.snapshotComplete, once the snapshots are read or skipped.
        OperationManager.startTracking(OperationManager.getOperation(AllCMDTCHelper.class.getName(), "Getting Snapshots"));
    }

    /** The remote form: the continuous DTCs of every module through remote 19 02 commands. */
    public void processRDAllCMDTCs(List<ModuleDTCInfo> modDtcList, String testId) {
        List<ModuleDTCInfo> read = new RDRetrieveDTCs(stRDImpl, stRDImpl.getRDSelftestHelper()).getModuleDTCInfo();
        modDtcList.addAll(read);
        modDtcListForResult.clear();
        modDtcListForResult.addAll(read);
    }

    /** Reads the snapshots of every module with DTCs, one thread a module. */
    public void startSnapshotProcess() {
        snapshotThreadsList.clear();
        for (Map.Entry<Module, ModuleDTCInfo> result : moduleResults.entrySet()) {
            if (stHelper.isDTCsFound(result.getValue().getModuleDtcList())) {
                Thread thread = new Thread(() -> stHelper.startSNAPSHOTTest(result.getKey(), result.getValue()),
                        "AllCMDTC-Snapshot-" + result.getKey().getAcronym());
                snapshotThreadsList.add(thread);
                thread.start();
            }
        }
    }

    public List<Thread> getSnapshotThreadsList() {
        return snapshotThreadsList;
    }

    public List<ModuleDTCInfo> getModDtcListForResult() {
        return modDtcListForResult;
    }

    /** Whether any module reported DTCs, so that its mode 2 freeze frame is worth reading. */
    public boolean checkProcessMode2Test(List<ModuleDTCInfo> modDtcList) {
        for (ModuleDTCInfo modDtcs : modDtcList) {
            if (stHelper.isDTCsFound(modDtcs.getModuleDtcList())) {
                return true;
            }
        }
        return false;
    }

    /** Reads the mode 2 freeze frame of every module with DTCs. */
    public void processMode2Test(List<ModuleDTCInfo> modDtcList) {
        // Ended by SelfTestImpl.mode2Complete.
        OperationManager.startTracking(OperationManager.getOperation(AllCMDTCHelper.class.getName(), "Getting Mode2 dtcs"));
        for (Map.Entry<Module, ModuleDTCInfo> result : moduleResults.entrySet()) {
            if (modDtcList.contains(result.getValue()) && stHelper.isDTCsFound(result.getValue().getModuleDtcList())) {
                stHelper.startMODE2Test(result.getKey(), result.getValue());
            }
        }
    }

    /** Reads the extended data records of every DTC found. */
    public void processExtendedDataRecords(ServiceProcessor serviceProcessor, List<ModuleDTCInfo> modDtcList)
            throws VehicleCommsException {
        getExtendedDataRecordHelper().startExtDataTestForAllCMDTC(serviceProcessor, modDtcList);
    }

    /** Gives the DTC the extended data records read for the code with its SAE code. */
    public void setExtDataRecordValues(DTCInfo dtcInfo) {
        if (extendedDataRecordHelper == null) {
            return;
        }
        for (Map.Entry<DiagnosticTroubleCode, List<ExtendedDataRecordList>> records : extendedDataRecordHelper
                .getExtendedDataRecordList().entrySet()) {
            if (records.getKey().getFormattedCode().equalsIgnoreCase(dtcInfo.getSaeCode())) {
                dtcInfo.setExtendedDataRecord(records.getValue());
            }
        }
    }

    /** Runs the data collection test on every module of the run. */
    public void processDATACOLTest(SelftestHelper selftestHelper) throws VehicleCommsException {
        for (Map.Entry<Module, ModuleDTCInfo> result : moduleResults.entrySet()) {
            selftestHelper.startDATCOLTest(result.getKey(), result.getValue());
        }
    }

    /** Reads the permanent DTCs of the modules that report DTCs in the UDS format 04. */
    public void processUDSRequest(ServiceProcessor serviceProcessor) {
        for (Map.Entry<Module, ModuleDTCInfo> result : moduleResults.entrySet()) {
            if (stHelper.supportsFormat04DTC(result.getKey().getNodeAddress())) {
                stHelper.startMODEATest(result.getKey(), result.getValue());
            }
        }
    }

    /** The diagnostic links of the DTCs found: the service bulletins of every module's DTCs. */
    public void processDiagnosticLinks(List<ModuleDTCInfo> modDtcList) {
        LOG.info("Processing diagnostic links of {} modules", modDtcList.size());
        List<com.melbevan.etis.vehicle.beans.evis.DTC> dtcs = new ArrayList<>();
        for (ModuleDTCInfo modDtcs : modDtcList) {
            for (DtcList dtcList : modDtcs.getModuleDtcList()) {
                if (dtcList.getDtcInfoList() == null) {
                    continue;
                }
                for (DTCInfo dtcInfo : dtcList.getDtcInfoList()) {
                    com.melbevan.etis.vehicle.beans.evis.DTC dtc = new com.melbevan.etis.vehicle.beans.evis.DTC();
                    dtc.setNodeAddress(modDtcs.getModuleNodeAddress());
                    dtc.setDTCTransform(dtcInfo.getSaeCode());
                    dtc.setDTCFailureType(dtcInfo.getFailureType() == null ? null
                            : String.format("%02X", dtcInfo.getFailureType().getNumber()));
                    dtcs.add(dtc);
                }
            }
        }
        if (stHelper != null && !dtcs.isEmpty()) {
            stHelper.getTSBDid(modDtcList, dtcs);
        }
    }

    /** The number of DTCs the run found. */
    public int getDtcCount() {
        int count = 0;
        for (ModuleDTCInfo modDtcs : modDtcListForResult) {
            for (DtcList dtcList : modDtcs.getModuleDtcList()) {
                count += dtcList.getDtcInfoList() == null ? 0 : dtcList.getDtcInfoList().size();
            }
        }
        return count;
    }

    /** Stops waiting for snapshots and forgets the run when the application closes. */
    public void clearSnapshotDataOnAppClose() {
        for (Thread thread : snapshotThreadsList) {
            thread.interrupt();
        }
        snapshotThreadsList.clear();
        moduleResults.clear();
        modDtcListForResult.clear();
    }

    private ExtendedDataRecordHelper getExtendedDataRecordHelper() {
        if (extendedDataRecordHelper == null) {
            extendedDataRecordHelper = new ExtendedDataRecordHelper(stImpl);
        }
        return extendedDataRecordHelper;
    }
}
