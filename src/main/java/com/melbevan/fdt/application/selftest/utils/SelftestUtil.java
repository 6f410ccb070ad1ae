/*
 * Turns self-test DTC results into vehicle-model DTC objects and sends them with SetVehicleDTCs,
 * keeping DTCs already held for modules this run did not test. It also ends on-demand diagnostic
 * sessions, either with a functional session change or with a reset chosen by a module parameter.
 * It shows hookup popups and polls until they appear, and reports snapshot DIDs missing from MDL2
 * to the author log after filtering them by range and by an exempt list. Its
 * SpecBasedProcessCommandReceiver methods pass each call to the strategy that stImpl returns for a
 * specification. The static missingDidList is filled by setMissingDataList and emptied by
 * addMissingDidsToAuthorLog; instance methods that read stImpl need the one-argument constructor.
 */
package com.melbevan.fdt.application.selftest.utils;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.vehicle.beans.evis.DTC;
import com.melbevan.etis.vehicle.beans.evis.DTCList;
import com.melbevan.etis.vehicle.beans.evis.DTCType;
import com.melbevan.etis.vehicle.beans.evis.ProtocolType;
import com.melbevan.etis.vehicle.beans.evis.Snapshot;
import com.melbevan.etis.vehicle.beans.evis.SnapshotList;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPID;
import com.melbevan.etis.vehicle.beans.evis.SnapshotPIDList;
import com.melbevan.etis.vehicle.manufacturer.VehicleProgram;
import com.melbevan.fdt.application.core.hookup.HookupPopupHelper;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.application.selftest.SelfTestImpl;
import com.melbevan.fdt.application.selftest.tests.SelftestHelper;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.selftest.commands.SpecBasedProcessCommandReceiver;
import com.melbevan.fdt.hmi.selftest.common.DID;
import com.melbevan.fdt.hmi.selftest.common.DTCInfo;
import com.melbevan.fdt.hmi.selftest.common.DtcList;
import com.melbevan.fdt.hmi.selftest.common.FilterDTCDataForClearedStorage;
import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestSessionResults;
import com.melbevan.fdt.hmi.selftest.common.SelftestTranslation;
import com.melbevan.fdt.hmi.selftest.common.SnapShotDID;
import com.melbevan.fdt.hmi.selftest.common.SortModuleTestData;
import com.melbevan.fdt.hmi.tools.common.hookup.HookupHmiManager;
import com.melbevan.fdt.hmi.tools.common.hookup.swt.DefaultSwtPopUpHookupExecutor;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.services.masterlists.mdl.MdlServiceException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.otx.services.vehicle.command.GetVehicleDTCs;
import com.melbevan.otx.services.vehicle.command.GetVehicleData;
import com.melbevan.otx.services.vehicle.command.SetVehicleDTCs;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selftest utility class which is used to store and extend common functionalities.
 */
public class SelftestUtil extends SelftestUtilHelper implements SpecBasedProcessCommandReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(SelftestUtil.class);
    /**
     * Shared random source, read only by getRandomGlobalCurrent.
     */
    private static final Random RANDOM = new Random();

    /**
     * Assigned only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private SelfTestImpl stImpl;

    /**
     * Compared with equals against module parameter text, so it matches only that exact,
     * case-sensitive string.
     */
    private static final Object ECU_RESET = "ECU_RESET";
    /**
     * Module parameter read per module to decide how its self-diagnostic session is left.
     */
    private static final String SELF_DIAG_SESSION_EXIT_METHOD = "SELF_DIAG_SESSION_EXIT_METHOD";
    /**
     * Polling step used by the popup waits in showHookupPopup.
     */
    private static final int FIVE_HUNDRED_MILLI_SECONDS = 500;
    private static final int TWO_SECONDS = 2000;
    /**
     * Static, so it is shared by every instance; entries are added by setMissingDataList and
     * removed only when addMissingDidsToAuthorLog finishes its loop.
     */
    private static List<String> missingDidList = new ArrayList<>();

    /**
     * Creates an instance of {@code SelftestUtil}, using the specified self-test implementation.
     *
     * @param stImpl self-test implementation
     */
    public SelftestUtil(SelfTestImpl stImpl) {
        // The same implementation goes to the helper base and is also kept here for this class's
        // own calls.
        super(stImpl);
        this.stImpl = stImpl;
    }

    /**
     * Creates an instance of {@code SelftestUtil}.
     */
    public SelftestUtil() {
        super();
    }

    /**
     * Returns whether a fake vehicle connection is being used.
     * @return whether a fake vehicle connection is being used
     */
    public static boolean isFakeConnection() {
        // An absent property, or any text other than "true" ignoring case, gives false.
        return Boolean.parseBoolean(System.getProperty("fake.connection", "false"));
    }

    /**
     * Returns a random global current.
     *
     * @return a random global current
     */
    public static int getRandomGlobalCurrent(){
        // Result lies from 0 to 9 inclusive.
        return RANDOM.nextInt(10);
    }

    /**
     * Sorts a list of {@code DTCInfo}s in their natural order.
     * @param dtcInfoList a list of {@code DTCInfo}s
     */
    public static void sortDtcListBasedOnMmlInfo(List<DTCInfo> dtcInfoList) {
        // An empty list is left alone and nothing is logged.
        if(!dtcInfoList.isEmpty()) {
            LOG.info("Sorting the DTCs in alphabetic order");
            // Sorts in place using DTCInfo's own compareTo ordering.
            Collections.sort(dtcInfoList);
        }
    }

    /**
     * Unsigned converter function to convert byte to unsigned byte (represented in integer).
     * @param singedByte signed byte
     * @return unsigned value of the byte
     */
    public static int unsignedToBytes(byte singedByte) {
        // Masking drops sign extension, so byte -1 (0xFF) gives 255 instead of -1.
        return singedByte & 0xFF;
    }

    /**
     * Get Module Address based on the module name.
     * This method is to identify module address from module name
     *
     * @param strModuleName Name of Module
     * @return module address
     */
    private String getModuleAddressUsingModuleName(String strModuleName) {
        // Linear scan of all modules; null entries are skipped and the first acronym matching
        // ignoring case wins.
        for (Module module : stImpl.getAllModules()) {
            if(module != null && module.getAcronym().equalsIgnoreCase(strModuleName)) {
                // Hex text in lowercase with no prefix or padding, e.g. node address 0x7E0 gives
                // "7e0".
                return Integer.toHexString(module.getNodeAddress());
            }
        }
        // With no match the address is empty, so keys and DTC node addresses built from it start
        // with "_" or are blank.
        return "";
    }

    /**
     * Sends a list of new DTCs and its related info (protocol, failure type, status byte) collected during the self test to the vehicle model.
     *
     * @param modDtcList a list of {@code ModuleDTCInfo}s
     */
    public void sendDTCListToVehicleModel(final List<ModuleDTCInfo> modDtcList) {
        // dtcList collects this run's DTCs and then retained ones; moduleNodesTested holds
        // address_network keys; snapshotEventList is shared across every DTC in this call so
        // repeated snapshot events are written once.
        DTCList dtcList = new DTCList();
        final ArrayList<String> moduleNodesTested = new ArrayList<String>();
        final List<String> snapshotEventList = new ArrayList<>();

        for (ModuleDTCInfo moddtcInfo : modDtcList) {
            // The address comes from the acronym lookup, while the network type below uses the
            // node address stored in the ModuleDTCInfo.
            final String strModuleAddr = getModuleAddressUsingModuleName(moddtcInfo.getModule());
            // The returned helper is not used; getNetworkType is then called statically.
            stImpl.getSelftestHelper();
            // The stored node address is parsed as hex; non-hex text throws NumberFormatException
            // and ends the call before any command is sent.
            final NetworkType nwType = SelftestHelper.getNetworkType(Common.getModuleNetworkType(
                    Integer.parseInt(moddtcInfo.getModuleNodeAddress(), 16), moddtcInfo.getNetworkType()));

            // The key must match the form built in checkDTCToBeRetained so that existing DTCs of a
            // tested module are replaced rather than kept.
            moduleNodesTested.add(strModuleAddr + "_" + nwType);

            for (DtcList dtcList1 : moddtcInfo.getModuleDtcList()) {

                // Only these five test ids, matched ignoring case, yield DTCs; lists with a null
                // id, a null info list or another id are skipped, though the module still counts
                // as tested.
                if (dtcList1.getDtcInfoList() != null && dtcList1.getTestId() != null
                        && ("HISTORICAL".equalsIgnoreCase(dtcList1.getTestId())
                        || "CONT".equalsIgnoreCase(dtcList1.getTestId())
                        || "MODEA".equalsIgnoreCase(dtcList1.getTestId())
                        || "MODE2".equalsIgnoreCase(dtcList1.getTestId())
                        || ("0x0202"
                        .equalsIgnoreCase(dtcList1.getTestId())))) {

                    for (DTCInfo dtcInfo : dtcList1.getDtcInfoList()) {

                        DTC newDTC = new DTC();
                        // Fills type, id, description, node address, snapshots and the packed
                        // value before the protocol, format and network are set here.
                        addDtcInfo(snapshotEventList, strModuleAddr, dtcList1, dtcInfo, newDTC);
                        newDTC.setProtocol(ProtocolType.fromValue(moddtcInfo.getSpecification()));
                        newDTC.setDtcFormat(dtcInfo.getDtcFormat());
                        newDTC.setNetworkType(nwType);
                        dtcList.getDTCs().add(newDTC);
                    }
                }
            }
        }
        // Retained DTCs are appended after this run's DTCs.
        addExistingDtcsFromModulesNotTested(dtcList, moduleNodesTested);

        // Sends the combined list to the vehicle model; printDTCInformation then reads it back
        // only for trace logging.
        CommandUtil.invokeCommand(new SetVehicleDTCs(dtcList));
        printDTCInformation();
    }

    private void addDtcInfo(final List<String> snapshotEventList, final String strModuleAddr,
            DtcList dtcList1, DTCInfo dtcInfo, DTC newDTC) {
        // The caller admits only five ids, so the final else branch is reached only for "CONT" and
        // yields CMDTC.
        if ("HISTORICAL".equalsIgnoreCase(dtcList1.getTestId())) {
            newDTC.setDtcType(DTCType.HISTORICAL);
        } else if ("MODEA".equalsIgnoreCase(dtcList1.getTestId())) {
            newDTC.setDtcType(DTCType.PERM);
        } else if ("MODE2".equalsIgnoreCase(dtcList1.getTestId())) {
            newDTC.setDtcType(DTCType.MODE2);
        } else if ("0x0202"
                .equalsIgnoreCase(dtcList1.getTestId())) {
            newDTC.setDtcType(DTCType.ON_DEMAND);
        } else {
            newDTC.setDtcType(DTCType.CMDTC);
        }

        // When a DTC definition is attached, its description and id are used.
        if (dtcInfo.getDtc() != null) {
            newDTC.setDescription(dtcInfo.getDtc().getDescription());
            newDTC.setDTCId(dtcInfo.getDtc().getId());
        } else {
            // Without a definition the id is built from the DTC number as four uppercase hex
            // digits, e.g. 0x1A2B gives "dtc_1A2B", with a placeholder description.
            String id = String.format("dtc_%04X", dtcInfo.getDtcNum());
            newDTC.setDescription("test");
            newDTC.setDTCId(id);
        }

        newDTC.setDTCTransform(dtcInfo.getSaeCode());

        // Address from the acronym lookup; may be empty if no module matched.
        newDTC.setNodeAddress(strModuleAddr);

        /* Start - Snapshot Data to Vehicle Model */
        writeSnapshotDataToVehicleModel(dtcInfo, newDTC, snapshotEventList);
        /* End - Snapshot Data to Vehicle Model */

        String dtcHex = String.format("%04X", dtcInfo.getDtcNum()) + appendFailureAndStatusBit(newDTC);
        // The hex string is the four-digit DTC number followed by the suffix from
        // appendFailureAndStatusBit, which receives newDTC after its failure type and status bit
        // were set above; intValue keeps the low 32 bits, e.g. "1A2B1108" gives 0x1A2B1108.
        BigInteger dtcValue = new BigInteger(dtcHex, 16);
        // ByteBuffer writes big-endian, so 0x1A2B1108 becomes bytes 1A 2B 11 08, and a value from
        // "1A2B" alone becomes 00 00 1A 2B.
        newDTC.setDTCValue(ByteBuffer.allocate(4).putInt(dtcValue.intValue()).array());
    }

    private void writeSnapshotDataToVehicleModel(DTCInfo dtcInfo, DTC newDTC, final List<String> snapshotEventList) {
        // Builds the event key from the SAE code, then failure type and status in decimal, then
        // the snapshot mode in isDuplicateSnapshot; e.g. P0123, failure 17, status 9, mode 1 gives
        // "P0123_17_9_1".
        String snapshotEvent=dtcInfo.getSaeCode()+"_";
        // A zero failure type counts as absent: it is left out of the key and no failure type is
        // set on the DTC.
        if(dtcInfo.getFailureType()!=null && dtcInfo.getFailureType().getNumber()!=0)
        {
            snapshotEvent+=dtcInfo.getFailureType().getNumber()+"_";
            // Two uppercase hex digits, e.g. failure type 17 gives "11".
            newDTC.setDTCFailureType(String.format("%02X", dtcInfo.getFailureType()
                    .getNumber()));
        }
        // A zero status byte is treated the same way as a zero failure type.
        if(dtcInfo.getStatusByteDesc()!=0)
        {
            snapshotEvent+=dtcInfo.getStatusByteDesc()+"_";
            newDTC.setDTCStatusBit(String.format("%02X", dtcInfo
                    .getStatusByteDesc()));
        }
        List<SnapShotDID> snapshotDID = dtcInfo.getDtcSnapshot();
        // A null snapshot list leaves the DTC without one; if every entry is a duplicate, an empty
        // list is still set.
        if(snapshotDID!=null)
        {
            SnapshotList snapshotList = new SnapshotList();
            List<Snapshot> snapShots = getSnapshotsfromEventList(snapshotEvent, snapshotDID, snapshotEventList);
            snapshotList.getSnapshots().addAll(snapShots);
            newDTC.setSnapshotList(snapshotList);
        }
    }

    private List<Snapshot> getSnapshotsfromEventList(String snapshotEvent, List<SnapShotDID> snapshotDID,
            final List<String> snapshotEventList)
    {
        List<Snapshot> snapShots = new ArrayList<>();
        for(SnapShotDID snapShotDID : snapshotDID)
        {
            // The duplicate check also records new keys, so a key is claimed even when its DID
            // list turns out to be empty.
            if (!isDuplicateSnapshot(snapshotEvent, snapshotEventList, snapShotDID))
            {
                List<DID> didList = snapShotDID.getDidList();
                if (!didList.isEmpty()) {
                    // Each non-duplicate entry with at least one DID becomes one snapshot carrying
                    // its mode.
                    Snapshot snapshot = new Snapshot(snapShotDID.getSnapshotMode());
                    SnapshotPIDList snapshotPIDList = new SnapshotPIDList();

                    for (DID did : didList) {
                        // The DID id is written as lowercase hex without prefix, e.g. 61840 gives
                        // "f190".
                        SnapshotPID snapshotPID = new SnapshotPID(did
                                .getName(), did.getValue(), did.getUnit(),
                                Integer.toHexString(did.getId()));
                        snapshotPIDList.getSnapshotPIDs().add(snapshotPID);
                    }

                    snapshot.setSnapshotPIDList(snapshotPIDList);
                    snapShots.add(snapshot);
                }
            }
        }
        return snapShots;
    }

    private static boolean isDuplicateSnapshot(String snapshotEvent, final List<String> snapshotEventList,
            SnapShotDID snapShotDID) {
        // Two DTCs in one send with the same SAE code, failure type, status and mode keep snapshot
        // data only on the first.
        String snapShotEvent=snapshotEvent+snapShotDID.getSnapshotMode();
        boolean isDuplicateSnapshotEvent=false;
        for(String sample : snapshotEventList)
        {
            if(sample.equals(snapShotEvent))
            {
                isDuplicateSnapshotEvent = true;
                break;
            }
        }
        // New keys are added only when absent, so each key appears in the list once.
        if(!isDuplicateSnapshotEvent)
            snapshotEventList.add(snapShotEvent);
        return isDuplicateSnapshotEvent;
    }

    private void printDTCInformation() {
        DTCList getDtcList = CommandUtil.invokeCommand(new GetVehicleDTCs());
        for (DTC dtc : getDtcList.getDTCs()) {
            LOG.trace("The DTC Description is :: " + dtc.getDescription());
            LOG.trace("The DTC ID is :: " + dtc.getDTCId());
            LOG.trace("The DTC Node Address is " + dtc.getNodeAddress());
            LOG.trace("The DTC FailureType is " + dtc.getDTCFailureType());
            LOG.trace("The DTC StatusBit is " + dtc.getDTCStatusBit());
            LOG.trace("The DTC Protocol is " + dtc.getProtocol());
            LOG.trace("The DTC SnapshotList is :: ");
            SnapshotList snapShotList = dtc.getSnapshotList();
            // DTCs built without snapshot DIDs carry no snapshot list.
            if (snapShotList == null) {
                LOG.trace("No snapshots present");
            } else {
                for (Snapshot snapshot : snapShotList.getSnapshots()) {
                    SnapshotPIDList snapshotPIDList = snapshot.getSnapshotPIDList();
                    LOG.trace("The snapshot mode id :: " + snapshot.getSnapshotId());
                    LOG.trace("The snapshot DID list is :: \n");
                    for (SnapshotPID snapshotPID : snapshotPIDList.getSnapshotPIDs()) {
                        LOG.trace("Name :: " + snapshotPID.getName() + "  Value :: " + snapshotPID.getValue()
                                + "  Unit :: " + snapshotPID.getUnit());
                    }
                }
            }
        }
    }

    private void addExistingDtcsFromModulesNotTested(DTCList dtcList, final ArrayList<String> moduleNodesTested) {
        DTCList vehicleDtcList;
        // When every DTC is a CMDTC no existing DTCs are kept, so the sent list holds only this
        // run's DTCs.
        if(!stImpl.getIsAllCMDTCs()) {
            vehicleDtcList = CommandUtil.invokeCommand(new GetVehicleDTCs());
            // A null read-back means nothing is retained.
            if( vehicleDtcList != null) {
                checkDTCToBeRetained(dtcList, moduleNodesTested, vehicleDtcList);
            }
        }
    }

    private static void checkDTCToBeRetained(DTCList dtcList, final ArrayList<String> moduleNodesTested,
            DTCList vehicleDtcList) {
        ArrayList<DTC> dtcsToBeRetained = new ArrayList<DTC>();
        for (DTC dtc : vehicleDtcList.getDTCs()) {
            String lookupKey = dtc.getNodeAddress() + "_" + dtc.getNetworkType();
            // DTCs of a node address and network pair not tested in this run are carried over
            // unchanged.
            if (!moduleNodesTested.contains(lookupKey)) {
                dtcsToBeRetained.add(dtc);
            }
        }
        dtcList.getDTCs().addAll(dtcsToBeRetained);
    }

   /**
    * It will either reset the ECU or Change the session based on PCM MML parameters.
    */
    public void clearAllSessionsOrResetECUs() {
        // A fake connection returns before the on-demand module list is cleared, so it stays
        // filled.
        if (isFakeConnection()) {
            return;
        }

        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        final VehicleData vehicleManufacturer = commandInvoker.invoke(new GetVehicleData());
        // The lookup address depends on the vehicle program: 2018 for the one named program, 2016
        // for all others.
        int targetAddress = vehicleManufacturer.getVehicleProgram() == VehicleProgram.JMC_V837 ?
                2018 : 2016;
        final Module pcmModule = getModule(targetAddress);
        // Nothing is sent unless on-demand modules exist and the module at that address is found;
        // the list is still cleared below.
        if (!stImpl.getCurrentOnDemandModules().isEmpty() && pcmModule != null) {
            final ServiceProcessor stService = ServiceHelper.getService(ServiceProcessor.class);
            final String pcmMMMLParameter = CommonParamUtils.getModuleParameter(
                    pcmModule,SELF_DIAG_SESSION_EXIT_METHOD);

            // The functional request goes out first, chosen by that module's parameter.
            setDefaultSessionOrResetECU(pcmMMMLParameter, stService);
            // After a functional reset, per-module resets are skipped; otherwise each on-demand
            // module whose own parameter is ECU_RESET gets a physical reset at its node address
            // and network.
            if (!ECU_RESET.equals(pcmMMMLParameter)) {
                for (Module selectedModule : stImpl.getCurrentOnDemandModules()) {
                    final String currentParameterValue = CommonParamUtils.getModuleParameter(
                            selectedModule, SELF_DIAG_SESSION_EXIT_METHOD);
                    if (ECU_RESET.equals(currentParameterValue)) {
                        try {
                            stService.ecuResetPhysical(
                                    getVehicleNetworkValue(
                                            selectedModule.getNodeAddress(), selectedModule.getNetworkType()),
                                    selectedModule.getNodeAddress());
                        } catch (VehicleCommsException e) {
                            LOG.error(e + "Failed to call service $11 based on MML parameter of {} ",
                                    selectedModule.getAcronym());
                        }
                    }
                }
            }
        }
        // Cleared on every non-fake path so the next run starts with no on-demand modules.
        stImpl.getCurrentOnDemandModules().clear();
    }

    /**
     * It will either reset the ECU or Change the session based on PCM MML parameters.
     *
     * @param pcmMMMLParameter mml parameter value
     * @param serviceProcessor handling vehicle services
     */
    private void setDefaultSessionOrResetECU(final String pcmMMMLParameter,
            final ServiceProcessor serviceProcessor) {
        if (!isFakeConnection()) {
            try {
                LOG.info("Functional ECURest($11) or SessionChange($10) based on PCM MML parameter : {}",
                        pcmMMMLParameter);
                AuthorLogUtil.createAuthorLogInfo(stImpl.getApplication(),
                        "Functional ECURest($11) or SessionChange($10) based on PCM MML parameter : "
                                + pcmMMMLParameter);
                // An exact match sends a functional ECU reset; any other value sends a functional
                // session change.
                if(pcmMMMLParameter.equals(ECU_RESET)) {
                    serviceProcessor.ecuResetFunctional();
                } else {
                    serviceProcessor.sessionChangeFunctional(false);
                }
            } catch (VehicleCommsException e) {
                // The failure is logged and not rethrown, so the caller still runs the per-module
                // resets.
                LOG.error(e + "Failed to call service $10 or service $11 based on PCM MML parameter ", e);
            }
        }
    }

    /**
     * this method is used to show the hookup popup screen.
     *
     * @param popupTitle          - popup title.
     * @param hookupPopupHelper   - helper
     * @param autoAcknowledge     - flag for auto acknowledgement
     * @param screenNameAndParameter - screen name and parameters
     * @return is popup has been shown
     */
    public boolean showHookupPopup(final String popupTitle, HookupPopupHelper hookupPopupHelper, boolean autoAcknowledge,
            List<String> screenNameAndParameter) {
        boolean popupShown = false;
        // The cast expects the executor registered as "SelfTestPopUp" to be the SWT popup
        // executor; any other type throws ClassCastException.
        DefaultSwtPopUpHookupExecutor popUpHookupExecutor = (DefaultSwtPopUpHookupExecutor) HookupHmiManager
                .getInstance().getHookupHmiExecutor("SelfTestPopUp");
        // A popup is shown only when at least two entries exist and the first starts with "G";
        // otherwise false is returned with nothing changed.
        if (screenNameAndParameter.size() > 1 && screenNameAndParameter.get(0).startsWith("G")) {
            popUpHookupExecutor.setPopupTitle(popupTitle);
            boolean operatorScreen = false;
            // Operator-action popups, found by the translated title text, never wait for hookup;
            // when entry conditions are auto-acknowledged, about two seconds pass first in 500 ms
            // steps.
            if (popupTitle.contains(Translator.getMessage("operatoractionscreen.popup"))) {
                if (stImpl.isEntryConditionScreenAutoAcknowledged()) {
                    double currentTime = System.currentTimeMillis();
                    // Loops until at least 2000 ms have passed since the start, about four 500 ms
                    // delays.
                    while (System.currentTimeMillis() - currentTime < TWO_SECONDS) {
                        stImpl.delayProcess(FIVE_HUNDRED_MILLI_SECONDS);
                    }
                    operatorScreen = true;
                }
                hookupPopupHelper.setWaitForHookup(false);
            } else {
                // Other popups wait for hookup unless auto-acknowledge is set.
                hookupPopupHelper.setWaitForHookup(!autoAcknowledge);
            }

            // Any earlier hookup screen is closed before the new one is shown.
            closeLastHookupScreenIfFound();

            if (operatorScreen) {
                // After the two-second wait, one more 500 ms delay follows the close.
                stImpl.delayProcess(FIVE_HUNDRED_MILLI_SECONDS);
            }

            // Shown under the same "SelfTestPopUp" name used to fetch the executor above.
            hookupPopupHelper.showHookupOrPopupScreen(screenNameAndParameter, true,
                    "SelfTestPopUp", autoAcknowledge, popupTitle);
            popupShown = true;

            // Without a hookup wait, polls every 500 ms until the executor holds a popup, copying
            // the helper's continue flag into the running state each pass; with a wait the loop is
            // skipped.
            while (!hookupPopupHelper.getWaitForHookup() && popUpHookupExecutor.getHookupPopup() == null) {
                stImpl.delayProcess(FIVE_HUNDRED_MILLI_SECONDS);
                stImpl.setIsTestRunning(hookupPopupHelper.isHookupContinue());
            }
            // The test is marked not running once polling ends, on both paths.
            stImpl.setIsTestRunning(false);
        }
        return popupShown;
    }

    /**
     * Get the OBD Address value based on module node address.
     *
     * @param moduleNodeAddr int value
     * @return OBD address value
     */
    public static int getobdAddress(int moduleNodeAddr) {
        int obdAddress = moduleNodeAddr;
        // Two specific node addresses map to OBD addresses; any other value is returned unchanged,
        // e.g. 0x7E0 stays 0x7E0.
        if (moduleNodeAddr == 0x17FC0076) {
            obdAddress = 0x07E0;
        } else if (moduleNodeAddr == 0x17FC0077) {
            obdAddress = 0x07E1;
        }
        return obdAddress;
    }

    /**
     * setMissingDataList is used to set the missing DIDs.
     *
     * @param missingDataList missing did list data
     */
    public static void setMissingDataList(String missingDataList) {
        // Entries must contain "DID::" followed by a hex DID and a space or the end, as
        // addMissingDidsToAuthorLog parses them.
        missingDidList.add(missingDataList);
    }

    /**
     * Checks if a given DID value is present in the blacklist parameter.
     *
     * @param didVal numeric value of the DID
     * @param blacklistMml the blacklist MML parameter string, entries separated by line breaks, semicolons or commas
     * @return true if it should be exempt, false otherwise
     */
    private boolean isDidExempt(int didVal, String blacklistMml) {
        // A null or blank parameter exempts no DID.
        if (blacklistMml == null || blacklistMml.trim().isEmpty()) {
            return false;
        }
        // Splits on runs of line breaks, semicolons and commas, e.g. "F190~x;0xF18C" gives
        // "F190~x" and "0xF18C".
        String[] entries = blacklistMml.split("[\\r\\n;,]+");
        for (String entry : entries) {
            if (!entry.trim().isEmpty()) {
                // Only the text before the first "~" is read as the DID; the rest is ignored.
                String[] parts = entry.split("~");
                if (parts.length >= 1) {
                    String blacklistDidStr = parts[0].trim();
                    int blacklistDidVal = -1;
                    try {
                        // Hex is read with or without a "0x" prefix, so "0xF18C" and "F18C" both
                        // give 61836.
                        if (blacklistDidStr.toLowerCase().startsWith("0x")) {
                            blacklistDidVal = Integer.parseInt(blacklistDidStr.substring(2), 16);
                        } else {
                            blacklistDidVal = Integer.parseInt(blacklistDidStr, 16);
                        }
                    } catch (NumberFormatException e) {
                        // An unparsable entry keeps -1, which no DID passed here can equal, so it
                        // is skipped.
                        LOG.debug("Invalid hex/DID format found in blacklist entry: {}", blacklistDidStr, e);
                    }
                    if (blacklistDidVal == didVal) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Retrieves the module specification string using reflection.
     *
     * @param module the {@code Module} object to query
     * @return module specification string or null if not found
     */
    private String getModuleSpecification(Module module) {
        try {
            // Tries a public getSpecification method and then getProtocol; any exception,
            // including a non-String result, moves on, and null is returned when both fail.
            Method getSpecMethod = module.getClass().getMethod("getSpecification");
            return (String) getSpecMethod.invoke(module);
        } catch (Exception e) {
            LOG.debug("Method getSpecification() not found or failed, falling back to getProtocol()", e);
            try {
                Method getProtocolMethod = module.getClass().getMethod("getProtocol");
                return (String) getProtocolMethod.invoke(module);
            } catch (Exception ex) {
                LOG.debug("Could not retrieve module specification", ex);
                return null;
            }
        }
    }

    /**
     * addMissingDidsToAuthorLog is used to add the missing Did data to Author Log.
     */
    public void addMissingDidsToAuthorLog() {
        // With no recorded DIDs, nothing is queried or logged.
        if (!missingDidList.isEmpty()) {
            StringBuilder strMsg = new StringBuilder("Snapshot dids missing in the MDL2,");
            boolean isDidInServiceRange = false;
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            final VehicleData vehicleManufacturer = commandInvoker.invoke(new GetVehicleData());
            int targetAddress = vehicleManufacturer.getVehicleProgram() == VehicleProgram.JMC_V837 ?
                    2018 : 2016;
            final Module pcmModule = getModule(targetAddress);

            // "GGDS" is used when the module is missing or its specification is blank; the
            // parameter name is then built from it uppercased, e.g. "abc" gives
            // "SELF_TEST_ABC_DIDS_EXEMPT_FROM_MDL2_ERRORS".
            String spec = "GGDS";
            if (pcmModule != null) {
                String tempSpec = getModuleSpecification(pcmModule);
                if (tempSpec != null && !tempSpec.trim().isEmpty()) {
                    spec = tempSpec;
                }
            }

            String parameterName = "SELF_TEST_" + spec.toUpperCase() + "_DIDS_EXEMPT_FROM_MDL2_ERRORS";
            // Without the module, the exempt list stays empty and no DID is exempt.
            String blacklistMml = "";

            if (pcmModule != null) {
                blacklistMml = CommonParamUtils.getModuleParameter(pcmModule, parameterName);
                LOG.info("Reading DID blacklist parameter '{}': {}", parameterName, blacklistMml);
            }

            for ( String data : missingDidList ) {
                // Takes the hex token after the first "DID::" up to the next space, e.g. "Name
                // DID:: F190 x" gives "F190", which is 61840; text without "DID::" or with non-hex
                // text throws and ends the method before the list is cleared.
                String didStr = data.split("DID::")[1].trim().split(" ")[0];
                int didVal = Integer.parseInt(didStr, 16);
                // Out-of-range DIDs are dropped silently; in-range exempt ones are logged and
                // dropped; the others are appended one per line.
                if (checkDidInValidRange(didVal)) {
                    if (isDidExempt(didVal, blacklistMml)) {
                        LOG.info("DID 0x{} matches blacklist. Suppressing MDL2 error.", Integer.toHexString(didVal));
                        continue;
                    }
                    isDidInServiceRange = true;
                    strMsg.append("\n");
                    strMsg.append(data);
                }
            }
            // Both error records are written only when at least one DID passes both filters.
            if (isDidInServiceRange) {
                AuthorLogUtil.createAuthorErrorLogSnapshot(stImpl.getApplication(), strMsg.toString(), new MdlServiceException(
                        "Snapshot dids missing in the MDL2,"));
                AuthorLogUtil.storeApplicationError(stImpl.getApplication(), new MdlServiceException("Missing MDL2 Data"),
                        ApplicationState.DATA_ERROR, Severity.HIGH, ApplicationStateSubtype.MDL2);
            }
            // Cleared after the loop whether or not an error was logged.
            missingDidList.clear();
        }
    }

    /**
     * Inclusive low and high pairs; values below 0x0100, gaps such as 0xDD80–0xDEFF, 0xEB00–0xF0FF
     * and 0xF1F0–0xF3FF, and values above 0xF8FF are not valid.
     */
    private static final int[][] VALID_DID_RANGES = {
            {0x0100, 0xA5FF},
            {0xA600, 0xA7FF},
            {0xA800, 0xACFF},
            {0xAD00, 0xAFFF},
            {0xB000, 0xB1FF},
            {0xB200, 0xBFFF},
            {0xC000, 0xC2FF},
            {0xC300, 0xCEFF},
            {0xCF00, 0xDCFF},
            {0xDD00, 0xDD7F},
            {0xDF00, 0xEAFF},
            {0xF100, 0xF1EF},
            {0xF400, 0xF8FF}
    };

    private boolean checkDidInValidRange(int did){
        for(int[] range : VALID_DID_RANGES){
            // E.g. 0xF190 lies in 0xF100–0xF1EF and gives true, while 0xF200 falls in a gap and
            // gives false.
            if(did >= range[0] && did <= range[1]){
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the {@code SpecBasedProcessCommandReceiver} with the CommandUtil receivers.
     */
    public void registerSpecBasedProcessCommandReceiver() {
        // Registers this instance under the interface, so CommandUtil sends the receiver calls
        // below here until it is unregistered by the same class key.
        CommandUtil.registerReceiver(SpecBasedProcessCommandReceiver.class, this);
    }

    /**
     * Unregisters the {@code SpecBasedProcessCommandReceiver} from the CommandUtil receivers.
     */
    public void unregisterSpecBasedProcessCommandReceiver() {
        CommandUtil.deregisterReceiver(SpecBasedProcessCommandReceiver.class);
    }


    @Override
    public void getDTCDescription(SelftestTranslation selftestTranslation, SortModuleTestData sortModuleTestData,
            DTCInfo dtcInfo, String specificationName, String testId, boolean isClearedDtc, boolean isResultData) {
        // Picks the strategy by specification name and passes every argument through unchanged.
        stImpl.getSpecExecStrategy(specificationName).getDTCDescription(selftestTranslation, sortModuleTestData,
                dtcInfo, specificationName, testId, isClearedDtc, isResultData);
    }

    @Override
    public void addNewDtcsIntosesionMasterDtcList(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentDtc, List<DTC> sortClearedModuleTestData) {
        // The strategy is chosen by the current DTC's specification category; its cleared-list
        // check does the work this method names.
        stImpl.getSpecExecStrategy(currentDtc.getSpecificationCategory()).checkDtcIsPresentInClearedList(
                filterDTCDataForClearedStorage, currentDtc, sortClearedModuleTestData);
    }

    @Override
    public Boolean checkDtcsAreCleared(FilterDTCDataForClearedStorage filterDTCDataForClearedStorage,
            SortModuleTestData currentDtc, DTC dtc, boolean isNotPresent) {
        // The strategy for the current DTC's category decides whether the DTCs count as cleared,
        // and its answer is returned as is.
        return stImpl.getSpecExecStrategy(currentDtc.getSpecificationCategory()).checkIfDtcsAreCleared(
                filterDTCDataForClearedStorage, currentDtc, dtc, isNotPresent);
    }

    @Override
    public void setDtcInfo(SelfTestSessionResults selfTestSessionResults, SortModuleTestData sortModuleTestData,
            ModuleDTCInfo moduleDTCInfo) {
        // The strategy chosen by the sorted data's category fills the module DTC info for the
        // session results.
        stImpl.getSpecExecStrategy(sortModuleTestData.getSpecificationCategory()).setModuleDTCInfo(
                selfTestSessionResults, sortModuleTestData, moduleDTCInfo);
    }

    @Override
    public void setDtcProtocol(SortModuleTestData sortModuleTestData, String protocol) {
        // Here the protocol string picks the strategy and is also passed on to it.
        stImpl.getSpecExecStrategy(protocol).setDtcProtocol(sortModuleTestData, protocol);
    }

    @Override
    public Boolean isDtcFormat04(String specificationName, String dtcFormat) {
        // The format check belongs to the strategy for the named specification.
        return stImpl.getSpecExecStrategy(specificationName).isDtcFormat04(dtcFormat);
    }
}
