/*
 * Reads diagnostic trouble code snapshot data from vehicle modules during a self-test and attaches
 * it to the DTC records already collected for each module. startSNAPSHOTTestfromService builds a
 * request list from the module map and asks the retrieve service to read snapshots. On a comms
 * failure it passes the error to the self-test error handling, which may rerun the whole read.
 * Each module's returned DTCs are then grouped into DTCInfo entries with their snapshot DID lists,
 * merged into the module's existing DTC lists, given a computed Time Since Set DID for one
 * manufacturer, and collected for the service bulletin lookup. A static flag shared by every
 * instance stops further reads once the device connection is reported lost or the handling is
 * cancelled.
 */
package com.melbevan.fdt.application.selftest.tests.snapshot;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.dsp.domain.vehicle.services.DTCSnapShotInput;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.selftest.supportedPidsProcess.CommonPidsSupportDataHelper;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.application.selftest.utils.SelftestUtil;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.core.widgets.utils.DisplayClockTimeFormat;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.TestStatus;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVSnapshotHelper {
    private static final Logger LOG = LoggerFactory.getLogger(JVSnapshotHelper.class);
    private final SelftestHelper stHelper;
    private final SnapshotHelper snapshotHelper;
    /**
     * Static, so once any instance sets it after a lost connection or a cancel, every later run of
     * every instance returns before reading. Only a user retry in exceptionMethod clears it.
     */
    private static final AtomicBoolean DEVICE_DISCONNECTED_NO_RETRY = new AtomicBoolean(false);

    /**
     * Maps each module to its DTC data. When null, both the read and the processing are skipped.
     * The map's iteration order decides which module comes first, which matters for historical
     * runs because they stop after one module.
     */
    private Map<Module, ModuleDTCInfo> mapSnapShotRequiredData;
    /**
     * Starts true and is reset to false at the start of each run. It becomes true again only when
     * at least one snapshot record with DIDs is attached to a DTC.
     */
    private boolean isSnapshotAvailable = true;
    /**
     * Set by exceptionMethod after a retry rerun. The outer call then knows the rerun already did
     * the processing and must not repeat it.
     */
    private boolean snapshotRetried = false;

    /**
     * Keeps references to the shared helpers and to the caller's map itself, so changes the caller
     * makes to that map later are seen here.
     */
    public JVSnapshotHelper(SelftestHelper selftestHelper, Map<Module, ModuleDTCInfo> mapSnapShotRequiredData,
            SnapshotHelper snapshotHelper) {
        this.stHelper = selftestHelper;
        this.stHelper.getSelfTestImpl().getSelfTestUtil();
        this.mapSnapShotRequiredData = mapSnapShotRequiredData;
        this.snapshotHelper = snapshotHelper;
    }


    /**
     * Entry point for one snapshot run. bIsHistorical widens the request to DTC lists of every
     * test id instead of only those tagged CONT, and limits processing to the first module in the
     * map. With a fake connection the read is skipped but processing still runs.
     */
    public void startSNAPSHOTTestfromService(boolean bIsHistorical) {
        isSnapshotAvailable = false;
        if (!SelftestUtil.isFakeConnection() && mapSnapShotRequiredData != null) {

            if (DEVICE_DISCONNECTED_NO_RETRY.get()) {
                LOG.info("JMC Snap shot test is cancelled");
                AuthorLogUtil.createAuthorLogInfo(stHelper.getSelfTestImpl().getApplication(), "Snap shot test is cancelled");
                return;
            }
            // The read's return value is not used. The snapshot DTCs are fetched afterwards, per
            // module, by checkForSnapshot through getDiagnosticTroubleCodes with the DSP_SNAPSHOT
            // key.
            final List<DTCSnapShotInput> dTCSnapShotInputList = getSnapShotServiceInput(bIsHistorical);
            try {
                stHelper.getSelfTestImpl().getRetrieveService().readJVDTCSnapShotsData(dTCSnapShotInputList);
            } catch (VehicleCommsException e) {
                // Cleared before handling so that a true left from an earlier run cannot make this
                // call return. If the handler reran the test, the rerun already processed the DIDs
                // and this call stops here.
                snapshotRetried = false;
                exceptionMethod(bIsHistorical, e);
                if (snapshotRetried) {
                    return;
                }
            }
        }

        // A stop requested during the read skips processing, so no results reach the HMI or the
        // self-test's module list.
        if (stHelper.getSelfTestImpl().isAppStopping()) {
            return;
        }
        if (mapSnapShotRequiredData != null) {
            processSnapshotDids(bIsHistorical);
        }
    }


    /**
     * Routes a failed read into the self-test error handling. A cause message containing the
     * device connection text marks the device as lost and preselects CANCEL before the handler
     * runs. A handler that then does not retry therefore leaves the static no-retry flag set.
     */
    private void exceptionMethod(boolean bIsHistorical, VehicleCommsException e) {
        LOG.error("ERROR in readSnapshot", e);
        // if devices are not connected
        if (e.getCause() != null && e.getCause().getMessage() != null
                && e.getCause().getMessage().contains("Unable to obtain device connection")) {
            DEVICE_DISCONNECTED_NO_RETRY.set(true);
            stHelper.getSelfTestImpl().setDeviceHandlingResponse(DeviceHandlingResponse.CANCEL);

        }
        // a result of 2 means the user chose to retry
        if (stHelper.getSelfTestImpl().getSelfTestUtil()
                .failTestAndHandleSelftestExceptions(
                        new FdtCommsException("J2534Exception", e.getCause()), new DtcList()) == 2) {
            // The flag is cleared first because the rerun checks it at its start and would
            // otherwise return at once after a lost connection.
            DEVICE_DISCONNECTED_NO_RETRY.set(false);
            startSNAPSHOTTestfromService(bIsHistorical);
            snapshotRetried = true;
        } else if (stHelper.getSelfTestImpl().getDeviceHandlingResponse() == DeviceHandlingResponse.CANCEL) {
            DEVICE_DISCONNECTED_NO_RETRY.set(true);
        }
    }


    /**
     * Walks the module map once, in map order. For each module it turns the retrieved snapshot
     * DTCs into DTCInfo entries and copies their snapshots onto matching entries in the module's
     * own DTC lists. In non-historical runs it also feeds the bulletin list, the HMI and the
     * self-test's module list.
     */
    private void processSnapshotDids(boolean bIsHistorical) {
        List<DTC> dTCListTSB = new ArrayList<>();
        List<ModuleDTCInfo> moduleDTCInfoTSB = new ArrayList<>();
        try {
            for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
                final Module module = entry.getKey();
                final ModuleDTCInfo moduleDTCInfo = entry.getValue();
                // Added before the historical break, so even a historical run passes the first
                // module's info to getTSBDid.
                moduleDTCInfoTSB.add(moduleDTCInfo);
                final int moduleNodeAddress = module.getNodeAddress();
                final List<DtcList> dtcList = moduleDTCInfo.getModuleDtcList();
                final boolean isGGDSModule =
                        stHelper.getSelfTestImpl().getSpecExecStrategy(module.getSpec()).isGGDSModuleForCommsPurposes();
                final List<DTCInfo> dtcInfoUpdated = checkForSnapshot(isGGDSModule, moduleNodeAddress, module, bIsHistorical);
                if (!dtcInfoUpdated.isEmpty()) {
                    // Modify from sae code found from snapshot
                    updateDTCswithSnapshots(module.getSpec(), dtcInfoUpdated, dtcList);
                }

                final VehicleData vehicleData = GetCurrentVehicle.getVehicleData();
                // Time Since Set is computed only for the one manufacturer checked here, and only
                // from DTCs that came back with snapshots.
                if (vehicleData.getVehicleManufacturer() == VehicleManufacturer.JMC) {
                    addTimeSinceSet(moduleDTCInfo, dtcInfoUpdated);
                }

                // Historical runs stop after the first module, before bulletin collection, HMI
                // reporting and addModuleDTCInfo. getTSBDid below still runs, with the first
                // module's info and an empty DTC list.
                if (bIsHistorical) {
                    break;
                }

                dtcListForServiceBulletin(dTCListTSB, moduleDTCInfo, dtcList);
                // The INFO_ONLY result is sent for a module only when getIsAllCMDTCs is true.
                if (stHelper.getSelfTestImpl().getIsAllCMDTCs()) {
                    stHelper.passResultsToHmi(module, "SNAPSHOT", TestStatus.INFO_ONLY);
                }
                stHelper.getSelfTestImpl().addModuleDTCInfo(moduleDTCInfo);
            }
            stHelper.getTSBDid(moduleDTCInfoTSB, dTCListTSB);
        } catch (RuntimeException exception) {
            LOG.error("Exception :", exception);
            if (!stHelper.getSelfTestImpl().isAppStopping()) {
                AuthorLogUtil.createAuthorErrorLogSnapshot(stHelper.getSelfTestImpl().getApplication(), "SelfTest: failed to process TSB",
                        exception);
                AuthorLogUtil.storeApplicationError(stHelper.getSelfTestImpl().getApplication(), exception, ApplicationState.APP_ERROR,
                        Severity.LOW, ApplicationStateSubtype.TSB_ARTICLES);
            }
        } catch (Exception ex) {
            LOG.error("Exception in processing realtime:", ex);
        }
    }


    /**
     * Collects the DTCs of the module for the service bulletin lookup.
     */
    private void dtcListForServiceBulletin(List<DTC> dTCListTSB, ModuleDTCInfo moduleDTCInfo, List<DtcList> dtcList) {
        for (final DtcList dTCList : dtcList) {
            final List<DTCInfo> dtcInfoList = dTCList.getDtcInfoList();
            // In offline mode every list is skipped, so the bulletin list stays empty.
            if (dtcInfoList == null || Common.checkOfflineMode()) {
                continue;
            }
            for (final DTCInfo dtcInfo : dtcInfoList) {
                final DTC code = new DTC();
                // Entries without an SAE code are left out of the bulletin list.
                if (dtcInfo != null && dtcInfo.getSaeCode() != null) {
                    setDTCinfoList(dTCListTSB, moduleDTCInfo, dtcInfo, code);
                }
            }
        }
    }


    /**
     * Builds one bulletin DTC from the module's node address, the SAE code as transform and the id
     * of the DTC object. When a failure type is present it is added as two upper-case hex digits:
     * number 5 gives "05" and 26 gives "1A".
     */
    private void setDTCinfoList(List<DTC> dTCListTSB, ModuleDTCInfo moduleDTCInfo, DTCInfo dtcInfo, DTC code) {
        code.setNodeAddress(moduleDTCInfo.getModuleNodeAddress());
        code.setDTCTransform(dtcInfo.getSaeCode());
        if (dtcInfo.getFailureType() != null) {
            code.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType().getNumber()));
        }
        code.setDTCId(dtcInfo.getDtc().getId());
        dTCListTSB.add(code);
    }


    /**
     * Turns the module's snapshot DTCs from the retrieve service into a new list of DTCInfo.
     * Entries that agree on DTC number, status byte, SAE code and, for GGDS modules, failure type
     * are merged into one DTCInfo whose snapshot list gains each entry's snapshots. Returns an
     * empty list with a fake connection or when the service returns no DTCs.
     */
    private List<DTCInfo> checkForSnapshot(boolean bGGDS, int moduleNodeAddress, Module module, boolean bHistorical) {
        final List<DTCInfo> dtcInfoList = new ArrayList<>();
        if (!SelftestUtil.isFakeConnection()) {
            final VehicleNetwork networkType = DSPServiceUtils
                    .getVehicleNetworkValue(Common.getModuleNetworkType(module.getNodeAddress(), module.getNetworkType()));
            final List<DiagnosticTroubleCode> lstDSPDTC = stHelper.getSelfTestImpl().getRetrieveService().getDiagnosticTroubleCodes(
                    "DSP_SNAPSHOT", moduleNodeAddress, networkType);
            for (final DiagnosticTroubleCode dspDTC : lstDSPDTC) {

                final Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
                // The number is the first four hex digits of the code text with spaces removed.
                // For "12 34 56" that is "1234", parsed as 0x1234 = 4660.
                final int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
                final List<DSPSnapShotData> dSPSnapShotDataList = dspDTC.getSnapShotList();

                int statusByteValue = 0;
                if (dspDTC.getStatusCode() != null) {
                    // The status arrives as bare hex text, so a 0X prefix is added for
                    // Integer.decode.
                    final String strStatusByte = "0X" + dspDTC.getStatusCode().trim();
                    statusByteValue = getStatusByteValue(strStatusByte, bGGDS, bHistorical);
                }

                final DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
                failureType.setDescription(""); // Not valid, so initialise to empty

                // Stays 0 for non-GGDS modules, whose failure type is not compared when merging.
                short failureTypeNum = 0;
                if (bGGDS) {
                    // For GGDS modules the failure type text is read unconditionally and decoded
                    // as hex, so "1F" gives 31.
                    final String strFailureTypeVal = "0X" + dspDTC.getFailureType().trim();
                    failureTypeNum = Short.decode(strFailureTypeVal);
                    failureType.setNumber(failureTypeNum);
                }

                final String strSAECode = stHelper.getSelfTestImpl().getSpecExecStrategy(module.getSpec())
                        .getFormattedSnapshotSaecode(dspDTC);

                // A match means this DTC was already seen in this module's response. The Dtc proxy
                // created above then goes unused, and the existing DTCInfo receives this entry's
                // snapshots.
                DTCInfo dtcInfo = getDTCInfoFromExistingList(bGGDS, dtcInfoList, number, statusByteValue, failureTypeNum, strSAECode);

                if (dtcInfo == null) {
                    dtcInfo = new DTCInfo();
                    dTC.setId(dspDTC.getDtcId());
                    dTC.setNumber(number);
                    dtcInfo.setDtc(dTC);
                    dtcInfo.setDtcNum(number);
                    dtcInfo.setStatusByteDesc(statusByteValue);
                    dtcInfo.setFailureType(failureType);
                    dtcInfo.setSaeCode(strSAECode);
                    dtcInfoList.add(dtcInfo);
                }
                getDtcSnapShotFromDSPSnapShotData(dtcInfo, dSPSnapShotDataList, failureType, module);
            }
        }
        return dtcInfoList;
    }


    /**
     * Converts each snapshot record of one DTC entry into a SnapShotDID and adds it to the
     * DTCInfo. Records that are null or carry no DIDs are skipped and do not count as available
     * snapshots.
     */
    private void getDtcSnapShotFromDSPSnapShotData(DTCInfo dtcInfo, List<DSPSnapShotData> dSPSnapShotDataList,
            DtcFailureType failureType, Module module) {
        // One helper is made per DTC entry and shared by the conversions of all its records.
        CommonPidsSupportDataHelper commonPidsSupportDataHelper = new CommonPidsSupportDataHelper(stHelper.getSelfTestImpl());
        for (DSPSnapShotData dspSnapShotData : dSPSnapShotDataList) {

            if (dspSnapShotData == null || dspSnapShotData.getSnapShotDIDList().isEmpty()) {
                continue;
            }

            // A record's own failure type overrides the value decoded from the DTC entry, on the
            // same proxy object.
            if (dspSnapShotData.getFailureType() != null) {
                final String strFailType = "0X" + dspSnapShotData.getFailureType().trim();
                failureType.setNumber(Short.decode(strFailType));
            }
            // Reassigned on every usable record, so a merged DTCInfo ends up holding the failure
            // type proxy of the last DTC entry that had a usable record.
            dtcInfo.setFailureType(failureType);

            final List<DSPSnapShotDIDInfo> dspSnapShotDIDInfo = dspSnapShotData.getSnapShotDIDList();
            final List<DID> dtcSnapshotDids = new ArrayList<>();
            final SnapShotDID snapshotDID = new SnapShotDID();
            snapshotDID.sortingSnapshotDids(dspSnapShotDIDInfo);

            // Fills dtcSnapshotDids from the raw DID info for this module.
            snapshotHelper.createDIDFromSnapshotDIDInfo(module, dspSnapShotDIDInfo, dtcSnapshotDids, commonPidsSupportDataHelper);

            final String eventType = getSnapshotEventType(dspSnapShotData.getEventType());
            snapshotDID.setSnapshotMode(eventType);
            snapshotDID.setDidList(dtcSnapshotDids);

            snapshotDID.setBufferDump(dspSnapShotData.getBufferDump());
            addSnapshotDIDIntodtcInfo(dtcInfo, dspSnapShotData, snapshotDID);
            isSnapshotAvailable = true;
        }
    }


    /**
     * Maps the two-digit event code to a message key. Unknown codes come back as hex text, so "20"
     * gives "0x20".
     */
    private String getSnapshotEventType(String event) {
        switch (event) {
        case "00":
            return "selftest.snapshot.regulatory.event";
        case "01":
            return "selftest.snapshot.global.event";
        case "02":
            return "selftest.snapshot.local.event";
        case "10":
            return "selftest.snapshot.first.event";
        case "11":
            return "selftest.snapshot.last.event";
        case "F0":
            return "selftest.freeze.frame.last.event";
        default:
            return "0x" + event;
        }
    }


    // Checks whether the module uses one of the GGDS specifications
    private boolean isGGDSModule(Module module) {
        return "GGDS".equals(module.getSpec()) || "JMC_GGDS".equals(module.getSpec())
                || "JMC_GGDS_2".equals(module.getSpec()) || "VW_GGDS".equals(module.getSpec())
                || "VW_GGDS_2".equals(module.getSpec());
    }


    /**
     * Builds the snapshot request. Only DTC lists that have both a DTC list and a test id are
     * used, and outside historical runs only those with test id CONT. Each DTCInfo that has a Dtc
     * is handed to the module's spec strategy, which may append request entries to the shared
     * list.
     */
    private List<DTCSnapShotInput> getSnapShotServiceInput(boolean bIsHistorical) {

        final List<DTCSnapShotInput> dTCSnapShotInputList = new ArrayList<>();
        for (Map.Entry<Module, ModuleDTCInfo> entry : mapSnapShotRequiredData.entrySet()) {
            final Module module = entry.getKey();
            final ModuleDTCInfo moduleDTCInfo = entry.getValue();
            final List<DtcList> dtcList = moduleDTCInfo.getModuleDtcList();
            final int moduleNodeAddress = module.getNodeAddress();

            for (DtcList dtcList1 : dtcList) {
                if (dtcList1.getDtcInfoList() == null || dtcList1.getTestId() == null) {
                    continue;
                }
                if (!bIsHistorical && !"CONT".equals(dtcList1.getTestId())) {
                    continue;
                }
                for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
                    if (dtcInfo.getDtc() == null) {
                        continue;
                    }

                    stHelper.getSelfTestImpl().getSpecExecStrategy(module.getSpec()).getSnapshotDtcValue(stHelper, dtcInfo,
                            moduleNodeAddress, moduleDTCInfo, module, dTCSnapShotInputList);
                }
            }
        }
        return dTCSnapShotInputList;
    }

    public boolean isSnapshotAvailable() {
        return isSnapshotAvailable;
    }

    /**
     * Update DTCList with snapshot information, by looking up matching DTCInfo instances in the dtcInfoListUpdated.
     * 
     * @param moduleSpec
     *            specification of the module, used to choose the SAE format
     * @param dtcInfoListUpdated
     *            DTCInfo list that contains list of DTCs that had snapshots or freeze frames
     * @param dtcList
     *            list of DTCs contained in modules
     */
    public void updateDTCswithSnapshots(String moduleSpec, final List<DTCInfo> dtcInfoListUpdated, final List<DtcList> dtcList) {

        // Compare DTCInfo instances in dtcList with updated DTCInfo instances
        // in dtcInfoListupdated which may contain same DTCInfo instances with
        // updated
        // snapshot information.
        for (DtcList dtcList1 : dtcList) {
            // Lists without a test id are skipped here as in the request building, so they never
            // receive snapshots.
            if (dtcList1.getDtcInfoList() == null || dtcList1.getTestId() == null) {
                continue;
            }
            for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {
                // Used to choose correct SAE Format
                dtcInfo.setSpecificationCategory(moduleSpec);
                // The category must be set before this call, since isSnapshotUpdated picks the
                // spec strategy from it.
                isSnapshotUpdated(dtcInfoListUpdated, dtcInfo);
            }
        }
    }


    /**
     * Copies a snapshot list onto dtcInfo from the first updated entry that has snapshots and
     * whose SAE code, status byte and failure type number all match. The SAE code is the one
     * reformatted by the spec strategy, compared ignoring case. A dtcInfo that already has a
     * snapshot keeps it, so later matches do not overwrite it.
     */
    private void isSnapshotUpdated(final List<DTCInfo> dtcInfoListUpdated, DTCInfo dtcInfo) {
        String snapshotSeaCode = null;
        for (final DTCInfo dtcInfoUpdated : dtcInfoListUpdated) {
            // JMC GGDS has something different for SNAPSHOT than only DTC
            snapshotSeaCode = stHelper.getSelfTestImpl().getSpecExecStrategy(dtcInfo.getSpecificationCategory())
                    .updateSnapshotSaecode(dtcInfo);

            if (dtcInfoUpdated.getSaeCode().equalsIgnoreCase(snapshotSeaCode)
                    && dtcInfoUpdated.getStatusByteDesc() == dtcInfo.getStatusByteDesc()
                    && dtcInfoUpdated.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber()
                    && dtcInfoUpdated.getDtcSnapshot() != null) {
                // the item is in the modified list - so apply that snapshot to
                // the DTCInfo that is being iterated through in the
                // original dtcList
                if (dtcInfo.getDtcSnapshot() == null) {
                    dtcInfo.setDtcSnapshot(dtcInfoUpdated.getDtcSnapshot());
                }
            }
        }
    }


    /**
     * Decodes the 0X-prefixed status text. For GGDS modules in a non-historical run, bit 0x10 is
     * cleared: 0X3F decodes to 63 and is reduced to 0x2F = 47. The same value is used both for
     * merging and for matching against the module's DTCs.
     */
    private int getStatusByteValue(String strStatusByte, boolean bGGDS, boolean bHistorical) {
        int statusByteValue = Integer.decode(strStatusByte);
        if (bGGDS && !bHistorical) {
            statusByteValue = statusByteValue & 0xef;
        }
        return statusByteValue;
    }


    /**
     * Returns the first DTCInfo already in the list with the same number, status byte and SAE
     * code, ignoring case. The failure type must also match, but only when bGGDS is true. Returns
     * null when there is no such entry.
     */
    private DTCInfo getDTCInfoFromExistingList(boolean bGGDS, List<DTCInfo> dtcInfoList, final int number,
            int statusByteValue, short failureTypeNum, final String strSAECode) {
        DTCInfo dtcInfo = null;
        for (DTCInfo alreadyExistDTCInfo : dtcInfoList) {
            if ((alreadyExistDTCInfo.getDtcNum() == number) && (alreadyExistDTCInfo.getStatusByteDesc() == statusByteValue)
                    && (alreadyExistDTCInfo.getSaeCode().compareToIgnoreCase(strSAECode) == 0)
                    && !(bGGDS && alreadyExistDTCInfo.getFailureType().getNumber() != failureTypeNum)) {
                dtcInfo = alreadyExistDTCInfo;
                break;
            }
        }
        return dtcInfo;
    }


    /**
     * The first snapshot starts the list. A first-event record is inserted just before the current
     * last element, and others go at the end. With [A], a first-event B gives [B, A]; with [A, C]
     * it gives [A, B, C].
     */
    private void addSnapshotDIDIntodtcInfo(DTCInfo dtcInfo, DSPSnapShotData dspSnapShotData, final SnapShotDID snapshotDID) {
        if (dtcInfo.getDtcSnapshot() == null) {
            dtcInfo.setDtcSnapshot(new ArrayList<SnapShotDID>());
            dtcInfo.getDtcSnapshot().add(snapshotDID);
        } else {
            if (dspSnapShotData.isFirstEventData()) {
                dtcInfo.getDtcSnapshot().add(dtcInfo.getDtcSnapshot().size() - 1, snapshotDID);
            } else {
                dtcInfo.getDtcSnapshot().add(snapshotDID);
            }
        }
    }


    /**
     * Adds a Time Since Set DID to every snapshot that carries 0xFD12 time data, for DTCs that
     * have snapshots. The module info keeps the value from the last snapshot processed.
     */
    public void addTimeSinceSet(ModuleDTCInfo moduleDTCInfo, List<DTCInfo> dtcInfoUpdated) {
        if (!dtcInfoUpdated.isEmpty()) {
            for (final DTCInfo dtcInfo : dtcInfoUpdated) {
                if (dtcInfo.getDtcSnapshot() == null || dtcInfo.getDtcSnapshot().isEmpty()) {
                    continue;
                }
                for (SnapShotDID snapShotId : dtcInfo.getDtcSnapshot()) {
                    addTimeSinceSetHelper(moduleDTCInfo, snapShotId);
                }
            }
        }
    }


    /**
     * Collects the six time fields of DID 0xFD12 from the snapshot's DIDs, each one byte
     * identified by its bit range. Fields not found stay 0. The Time Since Set DID is added only
     * if at least one 0xFD12 DID was seen.
     */
    private void addTimeSinceSetHelper(ModuleDTCInfo moduleDTCInfo, SnapShotDID snapShotId) {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        boolean fd12Present = false;
        // 64786 is DID 0xFD12
        for (final DID did : snapShotId.getDidList()) {
            if (did.getSignalID().getDidId() != 64786) {
                continue;
            }
            final int lsb = did.getSignalID().getLsb();
            final int msb = did.getSignalID().getMsb();
            fd12Present = true;
            if (checkFD12Byte("year", lsb, msb)) {
                year = getTimeStamp(did);
                continue;
            }
            if (checkFD12Byte("month", lsb, msb)) {
                month = getTimeStamp(did);
                continue;
            }
            if (checkFD12Byte("day", lsb, msb)) {
                day = getTimeStamp(did);
                continue;
            }
            if (checkFD12Byte("hour", lsb, msb)) {
                hour = getTimeStamp(did);
                continue;
            }
            if (checkFD12Byte("min", lsb, msb)) {
                min = getTimeStamp(did);
                continue;
            }
            if (checkFD12Byte("sec", lsb, msb)) {
                sec = getTimeStamp(did);
                continue;
            }
        }

        if (fd12Present) {
            addTimeSinceSet(moduleDTCInfo, snapShotId, year, month, day, hour, min, sec);
        }
    }


    /**
     * Reads a DID's display value as a whole number, dropping any fractional part, so "23.0" gives
     * 23. Null, "null" or empty text gives 0. Any other non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    private int getTimeStamp(DID did) {
        int result = 0;
        if (did.getValue() != null && !"null".equals(did.getValue()) && !"".equals(did.getValue())) {
            String didval = did.getValue();
            if (didval.contains(".")) {
                didval = didval.substring(0, didval.indexOf('.'));
            }
            result = Integer.parseInt(didval);
        }
        return result;
    }


    /**
     * The fields sit one byte apart: year in bits 40–47, month 32–39, day 24–31, hour 16–23,
     * minute 8–15 and second 0–7. Returns true only when the bit range matches the named field.
     */
    private boolean checkFD12Byte(String timePeriod, int lsb, int msb) {
        boolean result = false;
        if (timePeriod.equals("year") && lsb == 40 && msb == 47) {
            result = true;
        } else if (timePeriod.equals("month") && lsb == 32 && msb == 39) {
            result = true;
        } else if (timePeriod.equals("day") && lsb == 24 && msb == 31) {
            result = true;
        } else if (timePeriod.equals("hour") && lsb == 16 && msb == 23) {
            result = true;
        } else if (timePeriod.equals("min") && lsb == 8 && msb == 15) {
            result = true;
        } else if (timePeriod.equals("sec") && lsb == 0 && msb == 7) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Computes the minutes from the 0xFD12 time to now, reading the fields in the default time
     * zone of Calendar.getInstance. It stores the result on the module info and puts the new DID
     * first in the snapshot's DID list.
     */
    private void addTimeSinceSet(ModuleDTCInfo moduleDTCInfo, SnapShotDID snapShotId, int year, int month, int day, int hour, int min,
            int sec) {
        int monthVal = month;
        final Calendar calender = Calendar.getInstance();
        LOG.info("Current time:" + calender.getTime());

        // Calendar months are zero-based
        if (monthVal > 0) {
            monthVal -= 1;
        }
        // A month of 0, meaning not found, is left at 0 and so reads as January. Calendar is
        // lenient by default, so out-of-range fields roll over instead of failing.
        calender.set(year, monthVal, day, hour, min, sec);
        LOG.info("FD12 did time:" + calender.getTime());
        final double didtime = (calender.getTimeInMillis() / 1000.0);
        final double CurrentTime = System.currentTimeMillis() / 1000.0;
        final DID didTimeSinceset =
                new DID("Time Since Set", DisplayClockTimeFormat.convertToStandardClockFormat(((CurrentTime - didtime) / 60.0)), "min");
        LOG.info("Time Since set for 0xFD12 : {}", didTimeSinceset);
        moduleDTCInfo.setCurrentFD12Unit("min");
        moduleDTCInfo.setCurrentFD12Value(didTimeSinceset.getValue());
        snapShotId.getDidList().add(0, didTimeSinceset);
    }
}
