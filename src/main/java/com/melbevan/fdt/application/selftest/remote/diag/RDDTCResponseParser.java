/*
 * Collects DTC response strings from remotely queried modules, decodes the trouble codes and
 * groups them by module address. It then turns them into per-module DTCInfo results and the
 * vehicle's EVIS DTC list. parseDtcMessageReceived feeds each response into shared state: the set
 * of addresses that answered, a flat list of codes and a map from address to codes.
 * createDtcInfoUsingDTC must run after the responses arrive. It reads that state for the modules
 * passed in, then calls copyDTCsToEvisData, which rebuilds the EVIS list from every address group,
 * including addresses not among those modules.
 */
package com.melbevan.fdt.application.selftest.remote.diag;

import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotDIDInfo;
import com.melbevan.dsp.domain.vehicle.module.data.DSPSnapShotData;
import com.melbevan.dsp.domain.vehicle.module.data.DiagnosticTroubleCode;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.Dtc;
import com.melbevan.etis.runtime.mdx.DtcFailureType;
import com.melbevan.etis.runtime.mdx.util.ProxyMdxObject;
import com.melbevan.etis.vehicle.beans.PhysicalVehicle;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.beans.evis.ProtocolType;
import com.melbevan.etis.vehicle.beans.evis.Snapshot;
import com.melbevan.etis.vehicle.beans.evis.SnapshotList;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPID;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPIDList;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.model.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDDTCResponseParser {

    private static final Logger LOG = LoggerFactory.getLogger(RDDTCResponseParser.class);

    private final List<DiagnosticTroubleCode> diagnosticTroubleCodes = Collections.synchronizedList(new ArrayList());
    /**
     * Codes per module address. Each address gets its own set, created when its first code
     * arrives.
     */
    private final ConcurrentHashMap<Integer, HashSet<DiagnosticTroubleCode>> dtcsGroup = new ConcurrentHashMap<>();
    /**
     * Addresses of every module that sent a non-null response, even one with no DTCs.
     * createDtcInfoUsingDTC reports only these modules.
     */
    private final Set<Integer> respondedModules = new HashSet<>();

    /**
     * Labels that mark a snapshot as first-event or last-event data. They are also part of the key
     * used to spot repeated snapshot events.
     */
    private static final String SNAPSHOT_FIRST_EVENT = "selftest.snapshot.first.event";
    private static final String SNAPSHOT_LAST_EVENT = "selftest.snapshot.last.event";

    /**
     * Entry point for one module's response. The address is the grouping key, later matched
     * against each module's node address.
     */
    public void parseDtcMessageReceived(String response, int address) {
        parseDtcsResponse(response, address);
    }

    private void parseDtcsResponse(String response, int address) {
        if (response != null) {
            // The module counts as responded before any length check, so a short response still
            // produces a result with an empty DTC list.
            respondedModules.add(address);
            if (response.length() > 6) {
                // The first six hex characters are skipped and each DTC takes eight, e.g. a
                // 22-character response yields (22-6)/8 = 2 codes, from characters 6-13 and 14-21.
                // Trailing characters short of eight are dropped by the integer division.
                int numOfDTCs = (response.length() - 6) / 8;
                for (int i = 0; i < numOfDTCs; i++) {
                    byte codeBytes[] = convertDIdValueToRawValue(response.substring(8 * i + 6, (8 * i) + 14));
                    DiagnosticTroubleCode dtc = new DiagnosticTroubleCode(true, address, codeBytes, DTCType.CMDTC);
                    diagnosticTroubleCodes.add(dtc);
                    // putIfAbsent creates the set only for the address's first code, so later
                    // codes join the same set.
                    dtcsGroup.putIfAbsent(address, new HashSet<>());
                    dtcsGroup.get(address).add(dtc);
                }
            }
        }
    }

    /**
     * Creates the DTC information for every module that responded.
     *
     * @param allModules modules of the vehicle
     * @return DTC information per responded module
     */
    @SuppressWarnings("squid:S3776")
    public List<ModuleDTCInfo> createDtcInfoUsingDTC(ListWrapper<Module> allModules) {
        List<ModuleDTCInfo> moduleDtcList = new ArrayList<ModuleDTCInfo>();
        for (Module module : allModules) {
            // Modules that never answered are left out of the result entirely.
            if (respondedModules.contains(module.getNodeAddress())) {

                final DtcList dtcList = new DtcList();

                List<DtcList> dtcLists = new ArrayList<>();
                List<DTCInfo> dtcInfoList = new ArrayList<>();
                // A responded module with no codes still gets one DtcList, with an empty DTCInfo
                // list.
                if (dtcsGroup.containsKey(module.getNodeAddress())) {
                    final Set<DiagnosticTroubleCode> dtcs = dtcsGroup.get(module.getNodeAddress());
                    for (final DiagnosticTroubleCode dtc : dtcs) {
                        DTCInfo dtcInfo = new DTCInfo();
                        Dtc dTC = ProxyMdxObject.createProxy(Dtc.class);
                        setDTCInfo(dtc, dtcInfo, dTC);
                        // Integer.decode accepts the 0X prefix, so the status is read as hex. For
                        // example, "59" becomes 0x59, and the mask below turns it into 0x49.
                        String strStatusByte = "0X" + dtc.getStatusCode().trim();
                        //Mask the Bit 4 of the status byte to zero
                        int statusByteValue = (Integer.decode(strStatusByte) & 0xef);

                        dtcInfo.setStatusByteDesc(statusByteValue);
                        // No snapshot data is attached here, so the printed report shows no
                        // snapshot section for these codes.
                        dtcInfo.setDtcSnapshot(null);
                        dtcInfoList.add(dtcInfo);
                    }
                }
                // Duplicates are removed only after all of the module's codes are converted,
                // because the comparison uses the filled-in DTCInfo fields.
                dtcList.setDtcInfoList(removeDuplicateDtc(dtcInfoList));
                // Every result built here is labelled as test "CONT" with status "Completed".
                dtcList.setTestId("CONT");
                dtcList.setTestStatus("Completed");
                dtcLists.add(dtcList);
                ModuleDTCInfo modDtcInfo = new ModuleDTCInfo();

                int moduleAddr = module.getNodeAddress();
                modDtcInfo.setModule(module.getAcronym());
                modDtcInfo.setSpecification(module.getSpec());
                modDtcInfo.setProtocol(getModuleProtocol(module.getSpec()));
                modDtcInfo.setNetworkType(module.getNetworkType());
                modDtcInfo.setPhysicalNetworkName(module.getNetworkType().toString());

                // The address is written as lowercase hex without padding, e.g. 2016 becomes
                // "7e0".
                modDtcInfo.setModuleNodeAddress(Integer.toHexString(moduleAddr));
                modDtcInfo.setModuleDtcList(dtcLists);

                moduleDtcList.add(modDtcInfo);
            }
        }

        //Copy the dtcs to EvisData
        copyDTCsToEvisData();

        return moduleDtcList;
    }

    /**
     * This is to convert the did value to the raw value
     */
    private byte[] convertDIdValueToRawValue(String dtcSnapShotInput) {
        // Turns each pair of hex characters into one byte, e.g. "0AFF" gives 0x0A and (byte)0xFF,
        // which is -1. An odd trailing character is dropped, and a non-hex pair throws
        // NumberFormatException.
        final byte[] val = new byte[dtcSnapShotInput.length() / 2];
        for (int i = 0; i < val.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(dtcSnapShotInput.substring(index, index + 2), 16);
            val[i] = (byte) j;
        }
        return val;
    }

    /**
     * Delegates to DSPServiceUtils to map the module specification to its protocol string.
     */
    private String getModuleProtocol(String modSpec) {
        return DSPServiceUtils.getModuleProtocol(modSpec);
    }

    /**
     * This function removes the duplicate DTCs.
     *
     * @param dtcInfoList : DTCs list
     * @return Duplicate DTCs are removed.
     */
    private List<DTCInfo> removeDuplicateDtc(List<DTCInfo> dtcInfoList) {

        boolean dtcPresent;
        List<DTCInfo> newDtcInfoLst = new ArrayList<>();
        // Keeps the first of each group of equal entries, in input order. Each candidate is
        // compared with every kept entry, so the cost grows with the square of the list size.
        for (final DTCInfo dtcInfo : dtcInfoList) {
            if (newDtcInfoLst.isEmpty()) {
                newDtcInfoLst.add(dtcInfo);
            } else {
                // Reset for each candidate, so only matches against entries already kept can mark
                // it as a duplicate.
                dtcPresent = false;
                for (final DTCInfo newDtcInfo : newDtcInfoLst) {
                    // A candidate is a duplicate only when the SAE code, status byte, Dtc id and
                    // failure-type number all match. A kept entry with no SAE code never matches.
                    if (null != newDtcInfo.getSaeCode()) {
                        dtcPresent = ((newDtcInfo.getSaeCode().equals(dtcInfo.getSaeCode()))
                                && (newDtcInfo.getStatusByteDesc() == dtcInfo.getStatusByteDesc()) && (newDtcInfo.getDtc().getId().equals(
                                        dtcInfo.getDtc().getId()) && (newDtcInfo.getFailureType().getNumber() == dtcInfo.getFailureType().getNumber())));
                    }
                    if (dtcPresent) {
                        LOG.info("Duplicate DTC : DTC CODE = {}, StatusByte = {}, Failure type= {}", newDtcInfo.getSaeCode(),
                                Formatters.hex2ucBare(dtcInfo.getStatusByteDesc()), Formatters.hex2ucBare(newDtcInfo.getFailureType().getNumber()));
                        // Stop at the first match; the candidate is then not added.
                        break;
                    }
                }
                if (!dtcPresent) {
                    newDtcInfoLst.add(dtcInfo);
                }
            }
        }
        return newDtcInfoLst;
    }

    /**
     * Sets the DTC data from one object to another
     *
     * @param dspDTC source DTC
     * @param dtcInfo DTC information to fill
     * @param dTC DTC proxy to fill
     */
    private void setDTCInfo(DiagnosticTroubleCode dspDTC, DTCInfo dtcInfo, Dtc dTC) {
        // Spaces are removed and the first four hex digits become the DTC number, e.g. "12 34 56"
        // becomes "123456", then "1234", which is 4660.
        int number = Integer.parseInt(dspDTC.getCodeAsString().replace(" ", "").substring(0, 4), 16);
        dtcInfo.setDtcNum(number);

        dTC.setId(dspDTC.getDtcId());
        dTC.setNumber(number);
        dtcInfo.setDtc(dTC);

        DtcFailureType failureType = ProxyMdxObject.createProxy(DtcFailureType.class);
        // The description is always empty. The number is set only when the source has a failure
        // type.
        failureType.setDescription("");

        if (dspDTC.getFailureType() != null) {
            // Read as hex through Short.decode, e.g. " 56 " trims to "0X56", which is 86.
            String strFailType = "0X" + dspDTC.getFailureType().trim();
            failureType.setNumber(Short.decode(strFailType));
        }
        dtcInfo.setFailureType(failureType);
        // Upper-cased with a fixed locale, so the result does not depend on the default locale.
        dtcInfo.setSaeCode(dspDTC.getFormattedCode().toUpperCase(Locale.US));
    }

    /**
     * Copies the dtcs to EvisData
     */
    public void copyDTCsToEvisData() {
        // Fetches the current vehicle data through the command invoker, replaces its EVIS DTC list
        // with one built from every address group, and stores the EVIS data back on the vehicle.
        // The cast requires the vehicle to be a PhysicalVehicle.
        VehicleData vehicleData = CommandHelper.getCommandInvoker().invoke(new GetVehicleData());
        EvisData evisData = vehicleData.getEvisData();
        evisData.setDTCList(getDTCs());
        PhysicalVehicle vehicle = (PhysicalVehicle) vehicleData.getVehicle();
        vehicle.setEvisData(evisData);
    }

    /**
     * Builds the EVIS DTC list from the grouped dtcs
     *
     * @return DTCList
     */
    private DTCList getDTCs() {
        DTCList dtcList = new DTCList();

        // snapshotEventList is created once per address, so repeated snapshot events are dropped
        // across all codes of the same module, but not across modules.
        for (Map.Entry<Integer, HashSet<DiagnosticTroubleCode>> entry : dtcsGroup.entrySet()) {
            List<String> snapshotEventList = new ArrayList<>();
            for (DiagnosticTroubleCode dtc : entry.getValue()) {
                DTC code = new DTC();
                code.setProtocol(ProtocolType.GGDS);
                // The node address is written in decimal here, e.g. 2016 gives "2016", unlike the
                // hex form used in the module info.
                code.setNodeAddress(String.valueOf(entry.getKey()));
                code.setDTCId(dtc.getDtcId());
                code.setDTCTransform(dtc.getFormattedCode());
                if (dtc.getFailureType() != null) {
                    // The failure type and status code are trimmed and upper-cased only when
                    // present; otherwise they are left unset.
                    code.setDTCFailureType(dtc.getFailureType().trim().toUpperCase(Locale.ENGLISH));
                }
                code.setDtcType(dtc.getDtcType());
                code.setDTCValue(dtc.getValue());
                code.setDescription("");

                if(dtc.getStatusCode() != null) {
                    code.setDTCStatusBit(dtc.getStatusCode().trim().toUpperCase(Locale.ENGLISH));
                }

                setSnapshotListFromDSPSnapShotDataList(dtc, snapshotEventList, code);

                // Runs after the DSP snapshots. When a code has both, the freeze-frame list is the
                // one set last.
                setSnapshotListFromFreezeFrameSnapShotData(dtc, code);
                dtcList.getDTCs().add(code);
            }
        }
        return dtcList;
    }

    private void setSnapshotListFromDSPSnapShotDataList(DiagnosticTroubleCode dtc, List<String> snapshotEventList, DTC code) {
        List<DSPSnapShotData> lstModuleSnapData = dtc.getSnapShotList();
        // An empty snapshot list leaves the code without a snapshot list from this method.
        if(!lstModuleSnapData.isEmpty()) {
            SnapshotList snapshotList = new SnapshotList();

            List<Snapshot> snapShots = new ArrayList<Snapshot>();
            for (DSPSnapShotData modSnapData : lstModuleSnapData) {
                // A repeated event is skipped. If every entry is a repeat, an empty SnapshotList
                // is still set on the code.
                if(isDuplicateSnapshot(snapshotEventList, modSnapData)){
                    continue;
                }
                // Any data not marked as first-event is labelled as last-event.
                String str = SNAPSHOT_LAST_EVENT;
                if (modSnapData.isFirstEventData()) {
                    str = SNAPSHOT_FIRST_EVENT;
                }
                Snapshot snapshot = new Snapshot(str, modSnapData.getRawData());
                SnapshotPIDList snapshotPIDList = new SnapshotPIDList();
                for (DSPSnapShotDIDInfo modDIDInfo : modSnapData.getSnapShotDIDList()) {
                    // The DID id is written as lowercase hex without padding, e.g. 0xF40D gives
                    // "f40d" and 0x0D gives "d".
                    SnapshotPID snapshotPID = new SnapshotPID(modDIDInfo.getDIDName(), modDIDInfo.getConvertedData(),
                            modDIDInfo.getUnitString(), Integer.toHexString(modDIDInfo.getDIDId()));
                    snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
                }
                snapshot.setSnapshotPIDList(snapshotPIDList);
                snapShots.add(snapshot);
            }

            snapshotList.getSnapshots().addAll(snapShots);
            code.setSnapshotList(snapshotList);
        }
    }

    private void setSnapshotListFromFreezeFrameSnapShotData(DiagnosticTroubleCode dtc, DTC code) {
        DSPSnapShotData dspFreezeFrameData = dtc.getFreezeFrameSnapShotData();
        // Freeze-frame data is used only when present and holding at least one DID. It becomes a
        // single snapshot labelled as freeze-frame data.
        if(dspFreezeFrameData != null && !dspFreezeFrameData.getSnapShotDIDList().isEmpty()) {
            SnapshotList snapshotList = new SnapshotList();

            List<Snapshot> snapShots = new ArrayList<Snapshot>();
            String str = "selftest.freeze.frame.data";
            Snapshot snapshot = new Snapshot(str, dspFreezeFrameData.getRawData());
            SnapshotPIDList snapshotPIDList = new SnapshotPIDList();
            for (DSPSnapShotDIDInfo modDIDInfo : dspFreezeFrameData.getSnapShotDIDList()) {
                SnapshotPID snapshotPID = new SnapshotPID(modDIDInfo.getDIDName(), modDIDInfo.getConvertedData(),
                        modDIDInfo.getUnitString(), Integer.toHexString(modDIDInfo.getDIDId()));
                snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
            }
            snapshot.setSnapshotPIDList(snapshotPIDList);
            snapShots.add(snapshot);

            snapshotList.getSnapshots().addAll(snapShots);
            code.setSnapshotList(snapshotList);
        }
    }

    private static boolean isDuplicateSnapshot(List<String> snapshotEventList, DSPSnapShotData modSnapData) {
        boolean isDuplicateSnapshotEvent = false;
        // The key joins the DTC, status byte, failure type and the first/last label with
        // underscores. The same DTC seen as both first and last event therefore gives two keys and
        // is kept twice.
        String snapshotEvent = modSnapData.getDTC() + "_" + modSnapData.getStatusByte() + "_" +
                modSnapData.getFailureType() + "_" +
                (modSnapData.isFirstEventData() ? SNAPSHOT_FIRST_EVENT : SNAPSHOT_LAST_EVENT);
        for (String sample : snapshotEventList) {
            if (sample.equals(snapshotEvent)) {
                isDuplicateSnapshotEvent = true;
                break;
            }
        }
        // A new key is recorded here, so two calls with the same data return false, then true. The
        // call order decides which copy is kept.
        if (!isDuplicateSnapshotEvent) {
            snapshotEventList.add(snapshotEvent);
        }
        return isDuplicateSnapshotEvent;
    }

    /**
     * Returns the field itself, so callers see later responses and any change they make alters
     * this parser's state.
     */
    public Set<Integer> getRespondedModules() {
        return respondedModules;
    }
}
