/*
 * Runs battery-health procedures against the battery energy control module at node 2020. It checks
 * key state and the device connection, then reads each configured cell's voltage, capacity and
 * state of charge through routine $31, along with thermistors and, when enabled, per-array target
 * voltages. The sorted millivolt list becomes a checksum that goes to result screens, a local text
 * file and vehicle history. Phase 1 and phase 3 read live data, while runPreviousData and the
 * checksum methods start from the saved file and drop excluded arrays from a per-array millivolt
 * map before recomputing. The setup screen's continue action writes the excluded arrays as a
 * bitmask to DID 0x4916 under security access and reads it back to confirm. The configuration
 * maps, cell lists and flags are instance state shared by all these paths; the lists only grow
 * until initializeVariables replaces them, and after clearObjects most methods meet null helpers.
 */
package com.melbevan.fdt.application.batthealth.becm;

import com.melbevan.dsp.domain.application.services.DspTesterPresent;
import com.melbevan.dsp.domain.application.services.ServiceProcessorImpl;
import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.VirtualNetwork;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.NegativeResponseException;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.BaseModule;
import com.melbevan.dsp.domain.vehicle.module.GgdsModule;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.services.DiagSessionInput;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.dsp.domain.vehicle.services.WriteMultiplePIDsInput;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValue;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.batthealth.BattHealthImpl;
import com.melbevan.fdt.application.batthealth.templates.HmiInteraction;
import com.melbevan.fdt.application.batthealth.templates.HookupPopupScreen;
import com.melbevan.fdt.application.batthealth.templates.NewCommsInteraction;
import com.melbevan.fdt.application.batthealth.templates.PreviousRun;
import com.melbevan.fdt.application.batthealth.templates.ResultScreen;
import com.melbevan.fdt.application.batthealth.templates.ReturnScreen;
import com.melbevan.fdt.application.batthealth.templates.SelectableScreen;
import com.melbevan.fdt.application.batthealth.templates.WSMScreen;
import com.melbevan.fdt.application.core.batthealth.BattHealthUtility;
import com.melbevan.fdt.application.core.comms.IgnitionState;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.iocontrol.SecurityRequest;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.complextools.healthbatt.AllArrays;
import com.melbevan.fdt.hmi.complextools.healthbatt.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.healthbatt.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ModuleData;
import com.melbevan.fdt.hmi.complextools.healthbatt.ThermistorData;
import com.melbevan.fdt.hmi.complextools.healthbatt.commands.RegenerateChecksumCommandReceiver;
import com.melbevan.fdt.hmi.complextools.healthbatt.commands.UpdateChecksumCommandReceiver;
import com.melbevan.fdt.hmi.complextools.program.param.GetModuleParameters;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.command.invoker.CommandInvokerException;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.security.exception.SecurityServiceException;
import com.melbevan.otx.services.system.command.RequestNetworkConnectivityStatus;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class BevMainProcedureImpl.
 */
public class BevMainProcedureImpl {

    /** The list array data. */
    private List<ModuleData> listArrayData = new ArrayList<>();

    /** The implementation of the Batt Health BEV application main container. */
    private BattHealthImpl impl;

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(BevMainProcedureImpl.class);

    /** The module and num cells. */
    private LinkedHashMap<Integer, Integer> moduleAndNumCells = new LinkedHashMap<>();

    /** The thermistor. */
    private LinkedHashMap<Integer, List<Integer>> thermistor = new LinkedHashMap<>();

    /** new Comms. @see NewCommsInteraction */
    private NewCommsInteraction newComms;

    /** The hmi. */
    private HmiInteraction hmi;

    /** The tier. */
    private LinkedHashMap<Integer, Integer> tier = new LinkedHashMap<>();

    /** The hookup helper. */
    private HookupPopupScreen hookupHelper;

    /** The all cell voltages. */
    private List<Integer> allCellVoltages = new ArrayList<>();
    
    /** The all cell voltages For phase3. */
    private HashMap<Integer, List<Integer>> allCellVoltagesPhase3 = new HashMap<>();

    /** The Maximum Voltage. */
    private double maxVoltage;

    /** The Minimum Voltage. */
    private double minVoltage;
    
    /** The degradation. */
    private double degradation;

    /** Flag to determine whether the error report should be written or not. */
    private boolean writeToErrorReport = false;

    /** Total no of cells. */
    private int numCells;

    /** The all module voltages. */
    private HashMap<Integer, Integer> allModuleTargetVolages = new HashMap<>();

    /** The VCI network to be used. */
    private final VehicleNetwork networkType;

    /** The becm batt service dt cs. */
    final static List<String> BECM_BATT_SERVICE_DTCS = Arrays.asList("P0B3B", "P0B40", "P0B40", "P0B45", "P0B4A", "P0B4F", "P0B54",
            "P0B59", "P0B5E", "P0B24", "P0DAD", "P0DAE", "P0DB1", "P0DB2", "P0DB5", "P0DB6", "P0DB9", "P0DBA", "P0DBD", "P0DBE",
            "P0DC1", "P0DC2", "P0DC5", "P0DC6", "P0DC9", "P0DCA", "P0A9C", "P0A9D", "P0A9E", "P0AC6", "P0AC7", "P0AC8", "P0ACB",
            "P0ACC", "P0ACD", "P0AE9", "P0AEA", "P0AEB", "P0BC3", "P0BC4", "P0BC5", "P0C34", "P0C35", "P0C36", "P0C7D", "P0C7E",
            "P0C7F", "P0C82", "P0C83", "P0C84","P0ECA");
    /**
     * Laid end to end, AC, AO and N hold the same codes in the same order as
     * BECM_BATT_SERVICE_DTCS; the M and AA lists below are not part of it. Arrays.asList gives
     * fixed-size lists, so add or remove on any of these throws UnsupportedOperationException.
     */
    final static List<String> BECM_DTCS_PINPOINT_AC = Arrays.asList("P0B3B", "P0B40", "P0B40", "P0B45", "P0B4A", "P0B4F", "P0B54",
            "P0B59", "P0B5E");
    final static List<String> BECM_DTCS_PINPOINT_AO = Arrays.asList("P0B24", "P0DAD", "P0DAE", "P0DB1", "P0DB2", "P0DB5", "P0DB6",
            "P0DB9", "P0DBA", "P0DBD", "P0DBE", "P0DC1", "P0DC2", "P0DC5", "P0DC6", "P0DC9", "P0DCA");
    final static List<String> BECM_DTCS_PINPOINT_N = Arrays.asList("P0A9C", "P0A9D", "P0A9E", "P0AC6", "P0AC7", "P0AC8", "P0ACB",
            "P0ACC", "P0ACD", "P0AE9", "P0AEA", "P0AEB", "P0BC3", "P0BC4", "P0BC5", "P0C34", "P0C35", "P0C36", "P0C7D", "P0C7E",
            "P0C7F", "P0C82", "P0C83", "P0C84","P0ECA");
    final static List<String> BECM_DTCS_PINPOINT_M = Arrays.asList("P0A7D","P0DE6");
    final static List<String> BECM_DTCS_PINPOINT_AA = Arrays.asList("P0AFB","P0C30");

    /** The read write output. */
    private ReadWriteTxtOutputFile readWriteOutput;

    /** The updated and new checksum value. */
    private UpdateChecksumCommandReceiver updateChecksum;

    /** The regenerate and new checksum value. */
    private RegenerateChecksumCommandReceiver regenerateChecksum;

    /** The thermistor upper. */
    private LinkedHashMap<Integer, Integer> thermistorUpper = new LinkedHashMap<>();

    // Constants
    /** The Constant BECM_DID_ADDRESS. */
    private static final int BECM_DID_ADDRESS = 0x4916;

    /** The Constant BECM_NODE_ADDRESS. */
    private static final int BECM_NODE_ADDRESS = 2020;

    /** The Constant BECM_CAPACITY_DID_ADDRESS. */
    private static final int BECM_CAPACITY_DID_ADDRESS = 0x485c;

    /** The Constant BECM_BATTERY_STATE_DID_ADDRESS. */
    private static final int BECM_BATTERY_STATE_DID_ADDRESS = 0x490C;

    /** The Constant BECM. */
    private static final String BECM = "BECM";

    /** The Constant SERVICE_27. */
    private static final int SERVICE_27 = 0x27;

    /** The Constant SERVICE_2E. */
    private static final int SERVICE_2E = 0x2E;

    /** The SecurityChecked variable. */
    private boolean securityChecked = false;

    /**
     * Set true in the constructor and cleared when the constructor's 0x4092 probe for array 1
     * returns any negative message; no other method changes it. readSetData reads target voltages
     * only while it is true, and phase 3 can report a 0x4092 negative response only while it is
     * false.
     */
    private boolean positiveResponseOnAdd0x4092;

    /** Array number to its bit value, written as hex digits and parsed base 16. */
    private static final Map<Integer, Integer> MODULE_ARRAYS_HEX = new HashMap<>();

    static {
        // Each value is read as hex, so array n maps to bit n-1: 10 gives 0x200 = 512, 9 gives
        // 0x100 = 256, 5 gives 0x10 = 16. excludedArraysCalculation sums them, so arrays 1, 3 and
        // 10 give 1 + 4 + 512 = 517, written as 00000205.
        MODULE_ARRAYS_HEX.put(10, 200);
        MODULE_ARRAYS_HEX.put(9, 100);
        MODULE_ARRAYS_HEX.put(8, 80);
        MODULE_ARRAYS_HEX.put(7, 40);
        MODULE_ARRAYS_HEX.put(6, 20);
        MODULE_ARRAYS_HEX.put(5, 10);
        MODULE_ARRAYS_HEX.put(4, 8);
        MODULE_ARRAYS_HEX.put(3, 4);
        MODULE_ARRAYS_HEX.put(2, 2);
        MODULE_ARRAYS_HEX.put(1, 1);
    }

    /** The Selectable screen for showing VH management/continue screen. */
    private SelectableScreen screen;

    /** The Bev vehicle history. */
    private BevVehicleHistory bevVehicleHistory;

    /** The Vehicle History Service Failure Cause. */
    private String bevVehicleHistoryServiceFailureCause = "";

    /** The Failed Service Number. */
    private int failedServiceNumber = 0;

    /** The Negative Response Code. */
    private String negativeResponseCode = "";

    /**
     * Set when phase 1's device dialog is cancelled, when the key-on check fails during a
     * no-response retry, or when the user exits the retry popup. Once it is set,
     * handleRoutineThirtyOne skips its retry, and readSetData, the thermistor reads and
     * checkSoftwarePresent return at their next check. Nothing in this class clears it; only
     * setExitFromPopup can.
     */
    private boolean isExitFromPopup = false;

    /**
     * Cleared by handleTargetVoltageVisibility when the MML says 0x4092 is supported, the probe
     * answers negatively and checkMMLForTVCDisplay holds; phase 1 then leaves the checksum empty.
     * Nothing sets it back to true, and initializeVariables does not reset it.
     */
    private boolean isBattTargetVoltageCodeDisplay = true;
    
    /**
     * Battery range from the configuration; the value "90" makes readSetData reverse the cell
     * order of arrays 5 to 8.
     */
    private String battRange;

    /**
     * Constructing talks to the vehicle: after wiring the helpers it connects, runs the 0x4092
     * probe and disconnects, so key-state and retry popups can appear here. The network type is
     * looked up once for node 2020 and reused by readPidValue. The probe flag is set true first
     * because the probe can only clear it.
     */
    public BevMainProcedureImpl(BattHealthImpl impl) {
        this.impl = impl;
        networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECM_NODE_ADDRESS));
        hmi = new HmiInteraction(this.impl);
        newComms = new NewCommsInteraction(this.impl, hmi, networkType);

        readWriteOutput = new ReadWriteTxtOutputFile();

        bevVehicleHistory = new BevVehicleHistory(this.impl);
        positiveResponseOnAdd0x4092 = true;
        checkPositiveResponseOnAddress0x4092();
    }

    /**
     * Loads the previously saved run data for display.
     *
     */

    public AllArrays runPreviousData() throws Exception {

        // Rebuilds the result model from the saved text file instead of the vehicle, apart from
        // the two live DID reads below. Layout and min/max cell limits still come from the current
        // VIN and MML. The finished AllArrays is also stored in readWriteOutput, where the
        // checksum methods later change it through getAllArrays.
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Fetching previous generated TVC to display");

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        Vin vin = vehicleData.getVehicle().getVin();

        ConfigureBevSettingsMML configMML = new ConfigureBevSettingsMML(impl.getModule(), impl);

        String vehicleLine = configMML.determineProgram();

        ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(vin.getVin(), this, "normal", vehicleLine, impl);
        battRange = config.getBattRange();
        moduleAndNumCells = config.retrieveOrganization();
        thermistor = config.retrieveThermistorOrganization();
        thermistorUpper = config.retrieveUpperThermistorOrganization();
        tier = config.retrieveTierLevel();
        maxVoltage = config.getMaxCell();
        minVoltage = config.getMinCell();
        degradation = config.getDegradation();
        numCells = config.returnTotalNumOfCells();

        // Create a new AllArrays object so we have a holding place for the values needed for the HMI and vehicle history
        AllArrays allArraysPrev = new AllArrays();
        ChecksumLogic checksumPrev = new ChecksumLogic(impl);

        // Check previous saved file exists
        File filePath = readWriteOutput.checkIfFileExists();

        // With no saved file, an AllArrays with nothing set is returned. An IOException is logged
        // and rethrown.
        if (filePath != null) {
            LOG.info("Read from txt file");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read from file to display ");
            try {
                // Loads the file into readWriteOutput; everything below takes its saved values
                // from readWriteOutput's getters.
                readWriteOutput.readContentScan(filePath);

                List<ModuleData> listArrayDataPrev = readWriteOutput.getListArrayData();
                // Get Excluded Modules [user input from ReadWriteOutputFile]
                String[] excludedModules;
                // An empty text is mapped to no arrays, because splitting "" gives one empty
                // element that Integer.parseInt would reject.
                if (!readWriteOutput.getExcludedModules().isEmpty()) {
                    excludedModules = readWriteOutput.getExcludedModules().split(",");
                } else {
                    excludedModules = new String[0];
                }
                // Refills allCellVoltagesPhase3 from the saved cells, keyed by array number,
                // before the excluded arrays are taken out of it. Entries removed from the map
                // stay removed until the map is refilled.
                getListOfAllCellVoltagePhase3();
                StringBuilder excludedArrays = new StringBuilder();
                StringBuilder includedArrays = new StringBuilder();
                // To add excluded modules for vehicle history [String format, comma separated] (eg. "1,2,3");
                getExcludedArrays(excludedModules, excludedArrays);
                // Pools the remaining arrays' millivolts, sorted ascending. Only this list is used
                // here; the included and excluded texts stored in the result come from the file,
                // not from these builders.
                List<Integer> allCellVoltagesPrev = includedArrayforChecksum(includedArrays);
                // Calculate the checksum value
                String xmbChecksum = checksumPrev.calculateCheckSumSetup(allCellVoltagesPrev);

                ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayDataPrev);
                ValidateCellStateOfCharge validateCellStateOfCharge = new ValidateCellStateOfCharge(listArrayDataPrev);

                // Collect the ancillary DID values for display
                List<AncillaryDidCollection> didCollect = new ArrayList<>();

                AncillaryDidCollection eCapDegre = new AncillaryDidCollection();
                AncillaryDidCollection eBatState = new AncillaryDidCollection();

                AncillaryDidCollection eModuleAvg = new AncillaryDidCollection();

                AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();

                // these are values for reporting on those not obeying the rules
                AncillaryDidCollection eExeThresh = new AncillaryDidCollection();
                AncillaryDidCollection eExeVoltThresh = new AncillaryDidCollection();

                eCapDegre.setDidName(Translator.getMessage("batt.health.battery.capacity"));
                // This is a live read even when showing saved data, and it yields 0.0 on failure.
                eCapDegre.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_CAPACITY_DID_ADDRESS));
                eCapDegre.setUnit("Ah");

                eBatState.setDidName(Translator.getMessage("batt.health.state"));
                eBatState.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_BATTERY_STATE_DID_ADDRESS));
                eBatState.setUnit("%");

                // This row and the four after it carry their text in the name, with a 0.0 value
                // and no unit, so the display shows validator output as labels.
                eModuleAvg.setDidName(validateCellStateOfCharge.getModuleAverages());
                eModuleAvg.setDidValue(0.0);
                eModuleAvg.setUnit("");

                // this would be the "min" selected value
                eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
                eMinMMLVolt.setDidValue(0.0);
                eMinMMLVolt.setUnit("");

                // and the "max" selected value
                eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
                eMaxMMLVolt.setDidValue(0.0);
                eMaxMMLVolt.setUnit("");

                // and these items will provide a focus on the "bad actors" in the array
                eExeThresh.setDidName(validateCellStateOfCharge.getExceedingThresholdCells());
                eExeThresh.setDidValue(0.0);
                eExeThresh.setUnit("");

                eExeVoltThresh.setDidName(validateCellStateOfCharge.getCellsVoltageExceedingThreshold());
                eExeVoltThresh.setDidValue(0.0);
                eExeVoltThresh.setUnit("");

                didCollect.add(eCapDegre);
                didCollect.add(eBatState);
                didCollect.add(eModuleAvg);
                didCollect.add(eMinMMLVolt);
                didCollect.add(eMaxMMLVolt);
                didCollect.add(eExeThresh);
                didCollect.add(eExeVoltThresh);

                // Add all the values to our AllArrays object for later use and transport
                allArraysPrev.setDidCollect(didCollect);
                allArraysPrev.setNumRows(config.retrieveNumOfRows());
                allArraysPrev.setNumOfModules(config.retrieveModulesPerRow());
                allArraysPrev.setChecksum(xmbChecksum);
                allArraysPrev.setModulesAvgStateOfChargeBelow10(validateCellStateOfCharge.isModulesAvgStateOfChargeBelow10());
                allArraysPrev.setCombinedTests(listArrayDataPrev);
                allArraysPrev.setMaxCellVoltage(maxVoltage);
                allArraysPrev.setMinCellVoltage(minVoltage);
                allArraysPrev.setBecmBattDisplayBevVersion(vehicleLine);
                allArraysPrev.setPreviousDate(readWriteOutput.getPreviousDate());
                allArraysPrev.setPhaseVersion(readWriteOutput.getPhaseVersion());
                allArraysPrev.setExcludedModules(readWriteOutput.getExcludedModules());
                allArraysPrev.setIncludedModules(readWriteOutput.getIncludedModules());

                // Keeps this model in readWriteOutput; calChecksumforTargetVoltage and
                // calTargetVoltagefornonRetainedArrays later set the checksum and module lists on
                // whatever object readWriteOutput holds.
                readWriteOutput.setAllArrays(allArraysPrev);

            } catch (IOException e) {
                LOG.error("fail to read", e);
                throw e;
            }
        }

        return allArraysPrev;

    }

    /**
     *
     * Called when selecting the Phase 1
     *
     * <p>
     *
     * @throws Exception
     *             the exception
     */

    public void runPhase1Procedure() throws Exception {

        // Phase 1 runs in this order: key-on check, TVC visibility probe, configuration, live
        // reads, disconnect, checksum and validation, popups, vehicle history, optional error
        // report, local file, and finally the results screen. The cell lists are fields that only
        // initializeVariables empties, so a second run on the same instance without it adds to the
        // previous cells.
        LOG.info("Batt Health Run Procedure");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Batt Health Run Phase1 Procedure...");

        // If the key is off and the user leaves the key-state popup, koeoCheck has already stopped
        // the application and nothing below runs; establishCommsAndReadSetData checks the key
        // state once more.
        if (koeoCheck()) {

            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

            Vin vin = vehicleData.getVehicle().getVin();

            // Determine the vehicle program from the MML.
            ConfigureBevSettingsMML configMML = new ConfigureBevSettingsMML(impl.getModule(), impl);

            String vehicleLine = configMML.determineProgram();

            /* Check the $4092 routine response to decide whether the target voltage code is shown */
            handleTargetVoltageVisibility();

            // The maps taken from this configuration drive readSetData: moduleAndNumCells gives
            // the array numbers and their cell counts, thermistor and thermistorUpper the sensor
            // numbers per array, and tier each array's tier level.
            ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(vin.getVin(), this, "normal", vehicleLine, impl);
            battRange = config.getBattRange();
            
            moduleAndNumCells = config.retrieveOrganization();
            thermistor = config.retrieveThermistorOrganization();
            thermistorUpper = config.retrieveUpperThermistorOrganization();
            tier = config.retrieveTierLevel();
            // Keys of a LinkedHashMap come in insertion order, so arrays are read in the order the
            // configuration returned them.
            final Set<Integer> modules = moduleAndNumCells.keySet();
            maxVoltage = config.getMaxCell();
            minVoltage = config.getMinCell();
            degradation = config.getDegradation();

            int i = 1;
            // Create a new AllArrays object so we have a holding place for the values needed for the HMI and vehicle history
            AllArrays allArrays = new AllArrays();

            establishCommsAndReadSetData(config, modules);

            disconnectComms();
            // A cancelled device connection or an exit during the reads leaves no results to build.
            if (isExitFromPopup) {
                return;
            }

            ChecksumLogic checksum = new ChecksumLogic(impl);

            // Sorting in place puts the pooled millivolts in ascending order before the checksum,
            // e.g. [3412, 3398, 3405] becomes [3398, 3405, 3412].
            Collections.sort(allCellVoltages);
            String xmbChecksum = "";
            // With the TVC display turned off, the checksum stays "", and that empty value is what
            // the results, history and file receive.
            if (isBattTargetVoltageCodeDisplay) {
                xmbChecksum = checksum.calculateCheckSumSetup(allCellVoltages);
            }
            ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayData);
            ValidateCellStateOfCharge validateCellStateOfCharge = new ValidateCellStateOfCharge(listArrayData);

            // Collect the ancillary DID values for display
            List<AncillaryDidCollection> didCollect = new ArrayList<>();

            AncillaryDidCollection eCapDegre = new AncillaryDidCollection();
            AncillaryDidCollection eBatState = new AncillaryDidCollection();

            AncillaryDidCollection eModuleAvg = new AncillaryDidCollection();

            AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
            AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();

            // these are values for reporting on those not obeying the rules
            AncillaryDidCollection eExeThresh = new AncillaryDidCollection();
            AncillaryDidCollection eExeVoltThresh = new AncillaryDidCollection();

            eCapDegre.setDidName(Translator.getMessage("batt.health.battery.capacity"));
            // These DID reads go through the service processor rather than newComms and run after
            // disconnectComms above.
            eCapDegre.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_CAPACITY_DID_ADDRESS));
            eCapDegre.setUnit("Ah");

            eBatState.setDidName(Translator.getMessage("batt.health.state"));
            eBatState.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_BATTERY_STATE_DID_ADDRESS));
            eBatState.setUnit("%");

            eModuleAvg.setDidName(validateCellStateOfCharge.getModuleAverages());
            eModuleAvg.setDidValue(0.0);
            eModuleAvg.setUnit("");

            // this would be the "min" selected value
            eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
            eMinMMLVolt.setDidValue(0.0);
            eMinMMLVolt.setUnit("");

            // and the "max" selected value
            eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
            eMaxMMLVolt.setDidValue(0.0);
            eMaxMMLVolt.setUnit("");

            // and these items will provide a focus on the "bad actors" in the array
            eExeThresh.setDidName(validateCellStateOfCharge.getExceedingThresholdCells());
            eExeThresh.setDidValue(0.0);
            eExeThresh.setUnit("");

            eExeVoltThresh.setDidName(validateCellStateOfCharge.getCellsVoltageExceedingThreshold());
            eExeVoltThresh.setDidValue(0.0);
            eExeVoltThresh.setUnit("");

            didCollect.add(eCapDegre);
            didCollect.add(eBatState);
            didCollect.add(eModuleAvg);
            didCollect.add(eMinMMLVolt);
            didCollect.add(eMaxMMLVolt);
            didCollect.add(eExeThresh);
            didCollect.add(eExeVoltThresh);

            // Add all the values to our AllArrays object for later use and transport
            allArrays.setDidCollect(didCollect);
            allArrays.setNumRows(config.retrieveNumOfRows());
            allArrays.setNumOfModules(config.retrieveModulesPerRow());
            allArrays.setChecksum(xmbChecksum);
            allArrays.setModulesAvgStateOfChargeBelow10(validateCellStateOfCharge.isModulesAvgStateOfChargeBelow10());
            allArrays.setCombinedTests(listArrayData);
            allArrays.setMaxCellVoltage(maxVoltage);
            allArrays.setMinCellVoltage(minVoltage);
            allArrays.setBecmBattDisplayBevVersion(vehicleLine);
            // Phase 1 stores no exclusions, so both module lists are empty strings.
            allArrays.setPhaseVersion(1);
            allArrays.setExcludedModules("");
            allArrays.setIncludedModules("");

            // Have date saved as a string in allArrays
            Date date = new Date();
            // Month/day/year, then "::", then a 24-hour time, formatted in the JVM's default time
            // zone and locale.
            String today = new SimpleDateFormat("MM/dd/yyyy::HH:mm:ss").format(date);
            allArrays.setPreviousDate(today);

            // Shows the state-of-charge popups before history and files are written.
            handleThresholdPopups(validateCellStateOfCharge);

            BevVehicleHistory bevHistory = new BevVehicleHistory(impl);
            // Here history is written before the error report and the file; phase 3 writes them in
            // the opposite order.
            bevHistory.writeVHHevAnalysis(allArrays, moduleAndNumCells);

            if (writeToErrorReport) {
                ErrorReport error = new ErrorReport(impl);
                error.writeErrorReport(allArrays);
            }
            // On a simulated connection nothing is saved to disk.
            if (!Common.checkFakeConnection()) {

                readWriteOutput.setAllArrays(allArrays);
                readWriteOutput.setNumCells(numCells);
                readWriteOutput.writeTxtLocaleFile();
            }
            // The date goes into the file above and is then cleared, so the results screen gets an
            // AllArrays without a previous date.
            allArrays.setPreviousDate(null);
            // Start Results screen
            final ResultScreen results = new ResultScreen(impl, allArrays);
            results.showScreen();
            results.waitForThread();
        }
    }

    /**
     *
     * Called when selecting the Phase 3
     *
     * <p>
     *  @throws Exception
     *             the exception
     */

    public void runPhase3Procedure() throws Exception {
        // Phase 3 reads live like phase 1, but it first checks server connectivity and downloads
        // from FDSP. It always computes the checksum, records whether 0x4092 was refused, and
        // marks the result for generation. Unlike phase 1, it has no return on isExitFromPopup, so
        // the results are built from whatever the lists hold.
        LOG.info("Begin Phase 3 Procedure");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Phase 3 procedure started");

        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();

        Vin vin = vehicleData.getVehicle().getVin();

        // Check if FDRS is connected to FDSP. If not, show online mode required popup
        checkFdrsOnlineStatus();

        // Downloads before the connectivity check below; when the tool is offline, that check
        // shows the error this download left in readWriteOutput.
        readWriteOutput.downloadFromFDSP(impl, false);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "fdsp checksum not available");
        // When offline, this shows the server popup and requests stopApplication. It sets no flag
        // and returns no value.
        checkFdspConnection();

        // Determine the vehicle program from the MML.
        ConfigureBevSettingsMML configMML = new ConfigureBevSettingsMML(impl.getModule(), impl);
        String vehicleLine = configMML.determineProgram();

        ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(vin.getVin(), this, "normal", vehicleLine, impl);
        battRange = config.getBattRange();
        moduleAndNumCells = config.retrieveOrganization();
        thermistor = config.retrieveThermistorOrganization();
        thermistorUpper = config.retrieveUpperThermistorOrganization();
        tier = config.retrieveTierLevel();
        final Set<Integer> modules = moduleAndNumCells.keySet();
        maxVoltage = config.getMaxCell();
        minVoltage = config.getMinCell();
        degradation = config.getDegradation();

        // Create a new AllArrays object so we have a holding place for the values needed for the HMI and vehicle history
        AllArrays allArrays = new AllArrays();

        // Start read data process...add busy screen

        hmi.showBusyScreen("toolbox.running");

        // Reading happens only after the key-on check, a device connection and a non-negative
        // 0x4092 probe. The busy screen is closed below even if reading returned early.
        doKoeoCheckAndSoftwarePresent(config, modules);

        hmi.closeBusyScreen();

        disconnectComms();
        // The checksum is computed without any TVC display check, because phase 3 never calls
        // handleTargetVoltageVisibility.
        ChecksumLogic checksum = new ChecksumLogic(impl);
        Collections.sort(allCellVoltages);
        String xmbChecksum = checksum.calculateCheckSumSetup(allCellVoltages);

        ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayData);
        ValidateCellStateOfCharge validateCellStateOfCharge = new ValidateCellStateOfCharge(listArrayData);

        // Collect the ancillary DID values for display
        List<AncillaryDidCollection> didCollect = new ArrayList<>();

        AncillaryDidCollection eCapDegre = new AncillaryDidCollection();
        AncillaryDidCollection eBatState = new AncillaryDidCollection();

        AncillaryDidCollection eModuleAvg = new AncillaryDidCollection();

        AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
        AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();

        // these are values for reporting on those not obeying the rules
        AncillaryDidCollection eExeThresh = new AncillaryDidCollection();
        AncillaryDidCollection eExeVoltThresh = new AncillaryDidCollection();

        eCapDegre.setDidName(Translator.getMessage("batt.health.battery.capacity"));
        eCapDegre.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_CAPACITY_DID_ADDRESS));
        eCapDegre.setUnit("Ah");

        eBatState.setDidName(Translator.getMessage("batt.health.state"));
        eBatState.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_BATTERY_STATE_DID_ADDRESS));
        eBatState.setUnit("%");

        eModuleAvg.setDidName(validateCellStateOfCharge.getModuleAverages());
        eModuleAvg.setDidValue(0.0);
        eModuleAvg.setUnit("");

        // this would be the "min" selected value
        eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
        eMinMMLVolt.setDidValue(0.0);
        eMinMMLVolt.setUnit("");

        // and the "max" selected value
        eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
        eMaxMMLVolt.setDidValue(0.0);
        eMaxMMLVolt.setUnit("");

        // and these items will provide a focus on the "bad actors" in the array
        eExeThresh.setDidName(validateCellStateOfCharge.getExceedingThresholdCells());
        eExeThresh.setDidValue(0.0);
        eExeThresh.setUnit("");

        eExeVoltThresh.setDidName(validateCellStateOfCharge.getCellsVoltageExceedingThreshold());
        eExeVoltThresh.setDidValue(0.0);
        eExeVoltThresh.setUnit("");

        didCollect.add(eCapDegre);
        didCollect.add(eBatState);
        didCollect.add(eModuleAvg);
        didCollect.add(eMinMMLVolt);
        didCollect.add(eMaxMMLVolt);
        didCollect.add(eExeThresh);
        didCollect.add(eExeVoltThresh);

        // Add all the values to our AllArrays object for later use and transport
        allArrays.setDidCollect(didCollect);
        allArrays.setNumRows(config.retrieveNumOfRows());
        allArrays.setNumOfModules(config.retrieveModulesPerRow());
        // True only when the constructor's probe saw a negative answer and the MML reports 0x4092
        // support.
        allArrays.setIs4092NegativeResponse(get4092ResponseAndSupport(configMML.is4092MessageSupported()));
        allArrays.setChecksum(xmbChecksum);
        allArrays.setModulesAvgStateOfChargeBelow10(validateCellStateOfCharge.isModulesAvgStateOfChargeBelow10());
        allArrays.setCombinedTests(listArrayData);
        allArrays.setMaxCellVoltage(maxVoltage);
        allArrays.setMinCellVoltage(minVoltage);
        allArrays.setBecmBattDisplayBevVersion(vehicleLine);
        allArrays.setPhaseVersion(3);

        // Have date saved as a string in allArrays
        Date date = new Date();
        final String today = new SimpleDateFormat("MM/dd/yyyy::HH:mm:ss").format(date);
        allArrays.setPreviousDate(today);
        allArrays.setGenerateFlag(true);
        handleThresholdPopups(validateCellStateOfCharge);
        // Saves the error report (present if any reading was out of range) and the local file
        // before history; the date stays set, unlike in phase 1.
        writeErrorReportAndCreateOutput(allArrays);

        BevVehicleHistory bevHistory = new BevVehicleHistory(impl);
        bevHistory.writeVHHevAnalysis(allArrays, moduleAndNumCells);

        // Start Results screen

        final ResultScreen results = new ResultScreen(impl, allArrays);
        results.showScreen();
        results.waitForThread();

    }

    /**
     * Truth table: a positive probe gives false whatever the MML says; a negative probe with
     * support gives true; a negative probe without support gives false.
     */
    private boolean get4092ResponseAndSupport(boolean isSupported) {
        if (positiveResponseOnAdd0x4092 || !isSupported) {
            return false;
        }
        return true;
    }

    /**
     * The two checks are independent, so both popups can appear one after the other; the second
     * one adds the list of offending cells as its second message line.
     */
    private void handleThresholdPopups(ValidateCellStateOfCharge validateCellStateOfCharge) {
        if (validateCellStateOfCharge.isCellsStateOfChargeBelow10()) {
            // Show a popup if cells' SOC is below 10%
            LOG.info("SHOWING POPUP FOR CELLS WITH SOC BELOW 10%");

            SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
                    new String[] { Translator.getMessage("batt.health.state.of.charge.msg3") }, "fdt.ok", true);
        }

        if (validateCellStateOfCharge.isCellsStateOfChargeBelowThresholdBy85()) {
            // Show a popup if cells' SOC is below threshold by 85%
            LOG.info("SHOWING POPUP FOR CELLS WHICH EXCEED THE THRESHOLD BY 85%");

            SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
                    new String[] { Translator.getMessage("batt.health.state.of.charge.msg2"),
                            validateCellStateOfCharge.getCellsExceedingThresholdBy85() }, "fdt.ok", true);
        }

    }

    /**
     * Method will be called to display the selectable screen.
     */
    public void showSetupScreen() {

        // The listener reads the action from the AllArrays built here, not from the event, so the
        // screen must change this same object for VOLTAGE or CONTINUE to be seen. Any other action
        // id, including DEFAULT, does nothing.
        AllArrays allArrays = new AllArrays();
        allArrays.setActionId("DEFAULT");

        final GuardedValue<AllArrays> selectableScreenVariable = new GuardedValue<>(allArrays);

        screen = new SelectableScreen(impl, selectableScreenVariable);

        selectableScreenVariable.addValueChangeListener(new GuardedValueChangeListener() {

            @Override
            public void valueChanged(GuardedValueChangeEvent event) {
                if (allArrays.getActionId().equals("VOLTAGE")) {
                    LOG.info("PRINT ACTION ID " + allArrays.getActionId());
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "User Selected TVC Management");
                    runReturnScreen();
                } else if (allArrays.getActionId().equals("CONTINUE")) {
                    LOG.info("PRINT ACTION ID :: " + allArrays.getActionId());
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "User Selected CONTINUE Button");
                    // Check previous saved file exists
                    File filePath = readWriteOutput.checkIfFileExists();
                    // Without a saved file, the continue action does nothing.
                    if (filePath != null) {
                        final ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(impl.getApplication().getProcUid());
                        // A false return means the baton was not obtained: the lock is marked free
                        // and nothing is written. When the baton is obtained,
                        // requestReadWritePidData marks the lock free again in its finally block,
                        // however it ends.
                        if (!BatonManager.acquireApplicationBaton(impl.getApplication(), false, applicationBatonListener)) {
                            applicationBatonListener.setLockFreeStatus(true);
                            return;
                        } else {
                            LOG.info("Baton is locked");
                            applicationBatonListener.setLockFreeStatus(false);
                            requestReadWritePidData(screen, filePath, applicationBatonListener);
                        }
                    }

                }
            }
        });

        screen.showScreen();
        screen.waitForThread();

    }

    /**
     * Reads the saved file to get the excluded arrays, then writes them to the module and verifies
     * them. Each caught failure records a cause in bevVehicleHistoryServiceFailureCause, and every
     * caught failure except IOException brings the selectable screen back; an IOException is only
     * logged. Runtime exceptions such as NumberFormatException are not caught here, though the
     * finally block still frees the lock.
     */
    private void requestReadWritePidData(SelectableScreen screen, File filePath, final ToolApplicationBatonListener applicationBatonListener) {
        try {
            readWriteOutput.readContentScan(filePath);
            processReadWritePidData(readWriteOutput.getExcludedModules());
        } catch (IOException e) {
            LOG.error("fail to read", e);
        } catch (NegativeResponseException e) {
            // A missing reply from the subnet component is handled apart from other NRCs so
            // history records a no-response subtype. Both branches store service 0x27 and the code
            // formatted with Formatters.hex4uc.
            if (e.getNegativeResponseCode() == NegativeResponseCode.noResponseFromSubnetComponent) {
                LOG.error("No Response From Vehicle Module:: ", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                        "NoResponseException: No response from vehicle module when calling security service $27", e);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_ERROR, Severity.HIGH,
                        ApplicationStateSubtype.VEHICLE_NO_RESPONSE);
                bevVehicleHistoryServiceFailureCause = "Unable to obtain security access. Request & Response at time of failure:" + "\u00A0"
                        + Formatters.hex4uc(BECM_NODE_ADDRESS)
                        + "NoResponseException: No response from vehicle module when calling security service $27";
                failedServiceNumber = SERVICE_27;
                negativeResponseCode = Formatters.hex4uc(e.getNegativeResponseCode().getCode()).toString();
                bevVehicleHistory.writeVHHEVVehNegResponseAnalysis(failedServiceNumber, bevVehicleHistoryServiceFailureCause,
                        negativeResponseCode, BECM_NODE_ADDRESS);
                bevVehicleHistory.writeVHHEVBECMServiceCompletionType(bevVehicleHistoryServiceFailureCause);
                securityErrorPopup();
                screen.showScreen();
            } else {
                LOG.error("Negative Response Exception :: ", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                        "NegativeResponseException: NRC: " + Formatters.hex4uc(e.getNegativeResponseCode().getCode())
                                + " is returned by the vehicle module when calling security service $27",
                        e);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_ERROR, Severity.HIGH,
                        ApplicationStateSubtype.VEHICLE_NEGATIVE_RESPONSE);
                bevVehicleHistoryServiceFailureCause = "Unable to obtain security access. Request & Response at time of failure :" + Formatters.hex4uc(BECM_NODE_ADDRESS)
                        + ": NegativeResponseException: NRC: " + Formatters.hex4uc(e.getNegativeResponseCode().getCode())
                        + " is returned by the vehicle module when calling security service $27";
                failedServiceNumber = SERVICE_27;
                negativeResponseCode = Formatters.hex4uc(e.getNegativeResponseCode().getCode()).toString();
                bevVehicleHistory.writeVHHEVVehNegResponseAnalysis(failedServiceNumber, bevVehicleHistoryServiceFailureCause,
                        negativeResponseCode, BECM_NODE_ADDRESS);
                bevVehicleHistory.writeVHHEVBECMServiceCompletionType(bevVehicleHistoryServiceFailureCause);
                securityErrorPopup();
                screen.showScreen();
            }
        } catch (VehicleCommsException e) {
            // Device-connection failures are reported as a security failure. Any other
            // VehicleCommsException is reported as a write failure.
            if ((e.getMessage() != null && e.getMessage().contains("Unable to obtain device connection")) || e.getCause() instanceof J2534Exception) {
                LOG.error("Device Disconnect Exception raised :: ", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "VehicleCommsException: Unable to obtain device connection", e);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_ERROR, Severity.HIGH,
                        ApplicationStateSubtype.J2534_EXCEPTION);
                // This branch sets the cause but writes no history entry.
                bevVehicleHistoryServiceFailureCause = "Unable to obtain security access. Request & Response at time of failure :" + "VehicleCommsException: Unable to obtain device connection";
                securityErrorPopup();
                screen.showScreen();
            } else {
                LOG.error("Failed to read/write PID data", e);
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "VehicleCommsException: " + e.getMessage(), e);
                bevVehicleHistoryServiceFailureCause = "Unable to write battery array replacement information to" + BECM + "." + "\u00A0" + " Request & Response at time of failure :"
                        + e.getMessage();
                bevVehicleHistory.writeVHHEVBECMServiceCompletionType(bevVehicleHistoryServiceFailureCause);
                SimplePopupRunnable.showPopup(Translator.getMessage("selftest.test.didnot.complete"),
                        new String[] { Translator.getMessage("routine.not.successful") + "\n", Translator.getMessage("please.try.again") }, "fdt.ok", true);
                screen.showScreen();
            }
        } catch (NegativeResponsesException e) {
            LOG.error("Failed to read/write PID data", e);
            bevVehicleHistoryServiceFailureCause = "Unable to write battery array replacement information to" + BECM + "." + "\u00A0" + " Request & Response at time of failure :"
                    + e.getMessage();

            // Reuses failedServiceNumber and negativeResponseCode as last set: writePidData sets
            // 0x2E and the write NRC before throwing. readPidData's throw sets neither, so in that
            // case they keep earlier values, initially 0 and "".
            bevVehicleHistory.writeVHHEVVehNegResponseAnalysis(failedServiceNumber, bevVehicleHistoryServiceFailureCause, negativeResponseCode, BECM_NODE_ADDRESS);
            bevVehicleHistory.writeVHHEVBECMServiceCompletionType(bevVehicleHistoryServiceFailureCause);
            screen.showScreen();
        } finally {
            LOG.info("Baton is unlocked");
            applicationBatonListener.setLockFreeStatus(true);
        }
    }

    /**
     * On a simulated connection nothing is sent. Otherwise this works out the module's GGDS or GDS
     * category and its network, builds and uppercases the bitmask, and runs the read-back only
     * when security access was granted during the write. The local networkType shadows the field.
     */
    private void processReadWritePidData(String excludedArray) throws VehicleCommsException, NegativeResponsesException {
        if (!Common.checkFakeConnection()) {
            ServiceProcessor serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);

            BaseModule module = VirtualNetwork.getInstance().getModule(BECM_NODE_ADDRESS);
            SpecificationCategory spec = module instanceof GgdsModule ? SpecificationCategory.GGDS : SpecificationCategory.GDS;
            VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECM_NODE_ADDRESS));

            // E.g. a saved exclusion of "2,4" gives 2 + 8 = 10, so "0000000a", uppercased to
            // "0000000A".
            String writeHexString = excludedArraysCalculation(excludedArray).toUpperCase(Locale.US);
            LOG.info("Calculated Hex value for excluded modules :: " + writeHexString);
            writePidData(serviceProcessor, writeHexString, module, spec, networkType);
            if (securityChecked) {
                readPidData(serviceProcessor, writeHexString, spec, networkType);
            }
        }
    }

    /**
     * Clears the helper's last NRC so that one left over from an earlier request is not shown
     * after this write.
     */
    private void writePidData(ServiceProcessor serviceProcessor, String writeHexString, BaseModule module, SpecificationCategory spec, VehicleNetwork networkType)
            throws VehicleCommsException, NegativeResponsesException {
        ((ServiceProcessorImpl) serviceProcessor).getServiceProcessorHelper().setLastNRC(null);
        WriteMultiplePIDsInput writeMultiplePIDsInput = new WriteMultiplePIDsInput();
        // setSecurity returns the field that sendSecurityRequest sets, so securityChecked also
        // controls processReadWritePidData's read-back. A VehicleCommsException from the security
        // request passes through here uncaught and skips this assignment.
        securityChecked = setSecurity(module);

        if (securityChecked) {
            writeMultiplePIDsInput.addWritePIDInputData(networkType, spec, BECM_NODE_ADDRESS, BECM_DID_ADDRESS, ByteCollection.parse(writeHexString));
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Started writing PID data for 4916 DID Address");
            // The session returns to default and tester present stops right after the write,
            // before the result is checked, so both happen whether or not the module accepted the
            // data.
            serviceProcessor.writePidByIdentifier(writeMultiplePIDsInput);
            changeDiagnosticSession(module.getAddress(), DiagSessionInput.Session.DEFAULT_SESSION);
            DspTesterPresent.getInstance(null).stopAllTesterPresent();

            // A refused write is detected by the DID appearing in the error PID list, not by an
            // exception. The popup shows the NRC name, and the thrown NegativeResponsesException
            // is handled in requestReadWritePidData.
            if (securityChecked && serviceProcessor.getErrorPIDData() != null && serviceProcessor.getErrorPIDData().contains(BECM_DID_ADDRESS)) {
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Received Negative response in write PID");
                LOG.info("Negative response in write PID ");
                SimplePopupRunnable.showPopup(Translator.getMessage("negative.response"),
                        new String[] { ((ServiceProcessorImpl) serviceProcessor).getServiceProcessorHelper().getLastNRC().name() + "\n",
                                Translator.getMessage("contact.support") },
                        "fdt.ok", true);
                int writePIDNRC = ((ServiceProcessorImpl) serviceProcessor).getServiceProcessorHelper().getLastNRC().getCode();
                failedServiceNumber = SERVICE_2E;
                negativeResponseCode = Formatters.hex4uc(writePIDNRC).toString();
                throw new NegativeResponsesException(Formatters.hex4uc(BECM_NODE_ADDRESS) + ", " + Formatters.hex4uc(BECM_DID_ADDRESS) + ", " + writeHexString
                        + ": NegativeResponseException: NRC: " + Formatters.hex4uc(writePIDNRC) + " is returned by the vehicle module when calling security service $2E", null);
            }
        } else {
            // A security failure has already shown its popup in sendSecurityRequest; this only
            // brings the selectable screen back.
            screen.showScreen();
        }
    }

    /**
     * Reads DID 0x4916 back and compares its bytes, as hex, with what was written, ignoring case.
     * A match removes the saved data from FDSP and ends the application through
     * writeCompletePopup; a mismatch ends it through routineFailurePopup. Entries that are neither
     * a matching DID with a value nor a non-success NRC are passed over.
     */
    private void readPidData(ServiceProcessor serviceProcessor, String writeHexString, SpecificationCategory spec, VehicleNetwork networkType)
            throws VehicleCommsException, NegativeResponsesException {
        ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);

        readMultiplePIDsInput.addReadPIDInputData(networkType, spec, BECM_NODE_ADDRESS, BECM_DID_ADDRESS);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Started reading PID data for 4916 DID");
        serviceProcessor.readPIDByIdentifier(readMultiplePIDsInput);

        final List<DSPReadPIDData> readPIDData = serviceProcessor.getReadPIDData();

        for (DSPReadPIDData readPID : readPIDData) {
            if (readPID.getUnitValue() != null && (readPID.getPIDAddress() == BECM_DID_ADDRESS)) {
                // E.g. bytes 00 00 00 0A become "0000000A", which equals the string written for
                // arrays 2 and 4.
                String readHexString = byteArrayToHexString(readPID.getRawByte());
                if (writeHexString.equalsIgnoreCase(readHexString)) {
                    LOG.info("Read & Write values are same");
                    readWriteOutput.deleteFromFDSP(impl.getApplication());
                    writeCompletePopup();
                } else {
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Routine Failure, App restarting!!");
                    LOG.info("Read & Write values are different");
                    bevVehicleHistoryServiceFailureCause = "BECM has not correctly saved the necessary battery array replacement information. The data application wrote to module "
                            + Formatters.hex4uc(BECM_NODE_ADDRESS) + " as part of service 2E is " + writeHexString + ".\u00A0The data module " + Formatters.hex4uc(BECM_NODE_ADDRESS)
                            + " returned back is " + readHexString;
                    routineFailurePopup();
                }
            } else if ((readPID.getNRC() != null) && (!readPID.getNRC().name().equalsIgnoreCase("success"))) {
                LOG.info("Negative Response in read PID");
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Negative Response in reading PID data");

                SimplePopupRunnable.showPopup(Translator.getMessage("negative.response"),
                        new String[] { readPID.getNRC().name() + "\n", Translator.getMessage("contact.support") }, "fdt.ok", true);
                throw new NegativeResponsesException("NegativeResponsesException occured in read PID ", null);
            }
        }

        // An empty read only records the cause; no popup is shown and the application keeps
        // running.
        if (readPIDData.isEmpty()) {
            bevVehicleHistoryServiceFailureCause = "Service Completion failure";
        }

    }

    /**
     * Numbers outside 1 to 10 are ignored, an empty text yields "00000000", and an entry that is
     * not a plain integer (spaces included) throws NumberFormatException to the caller. The sum is
     * padded to eight hex digits, four bytes for ByteCollection.parse. A repeated array adds its
     * bit twice, so "2,2" gives 4, the same as "3".
     */
    private String excludedArraysCalculation(String excludedArray) {
        String[] excludedArrays;
        int decValue = 0;

        if (!excludedArray.isEmpty()) {
            excludedArrays = excludedArray.split(",");
        } else {
            excludedArrays = new String[0];
        }

        for (String arrayModule : excludedArrays) {
            if (MODULE_ARRAYS_HEX.containsKey(Integer.parseInt(arrayModule))) {
                decValue = decValue + Integer.parseInt(String.valueOf(MODULE_ARRAYS_HEX.get(Integer.parseInt(arrayModule))), 16);
            }
        }
        StringBuilder hexValue = new StringBuilder(Integer.toHexString(decValue));
        while (hexValue.length() < 8) {
            hexValue.insert(0, "0");
        }
        return hexValue.toString();
    }

    /**
     * %02X on a Byte prints a negative byte as its unsigned value, so (byte) 0xF0 gives "F0"; each
     * byte adds exactly two characters.
     */
    private String byteArrayToHexString(byte[] byteArray) {
        StringBuilder dataStr = new StringBuilder("");
        for (Byte byteArr : byteArray) {
            dataStr.append(String.format("%02X", byteArr));
        }
        return dataStr.toString();
    }

    /**
     * Returns the field rather than a local result; if the request throws, the exception leaves
     * before anything is returned.
     */
    private boolean setSecurity(BaseModule baseModule) throws VehicleCommsException {
        sendSessionRequest(baseModule);
        return securityChecked;
    }

    /**
     * Sends only the security request; the extended session is passed as an argument to
     * requestSecurityAccess.
     */
    private void sendSessionRequest(BaseModule module) throws VehicleCommsException {
        sendSecurityRequest(module.getAddress());
    }

    private void securityErrorPopup() {
        SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
                new String[] { Translator.getMessage("iocontrolfailure.securityAccessDenied") + "\n", Translator.getMessage("contact.support") }, "fdt.ok", true);
    }

    /**
     * Looks up the module's part number by its address in lower-case hex (2020 gives "7e4"), then
     * requests security access with the extended session. Success sets securityChecked. A
     * SecurityServiceException clears it, records the cause and shows the access-denied popup.
     * Other exceptions propagate and leave securityChecked as it was.
     */
    private void sendSecurityRequest(int nodeAddress) throws VehicleCommsException {
        SecurityRequest securityRequest = new SecurityRequest();
        final VehicleNetwork networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(nodeAddress));

        try {
            securityRequest.setPartNumber(GetModuleParameters.getPartNumber(Integer.toHexString(nodeAddress)));
            securityRequest.requestSecurityAccess(nodeAddress, true, networkType, DiagSessionInput.Session.EXTENTED_SESSION, false);
            securityChecked = true;
        } catch (SecurityServiceException e) {
            LOG.error("Failed to request security access", e);
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "SecurityServiceException: Security Service $27 failed", e);
            AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.DATA_ERROR, Severity.MEDIUM, ApplicationStateSubtype.SECURITY);
            bevVehicleHistoryServiceFailureCause = "Unable to obtain security access. Request & Response at time of failure: " + Formatters.hex4uc(BECM_NODE_ADDRESS)
                    + ": SecurityServiceException: Security Service $27 failed.";
            securityChecked = false;
            securityErrorPopup();
        }
    }

    /**
     * A new SecurityRequest is made for each call, so nothing is kept between session changes.
     */
    private void changeDiagnosticSession(int nodeAddress, DiagSessionInput.Session session) {
        SecurityRequest securityRequest = new SecurityRequest();
        securityRequest.changeDiagnosticSession(nodeAddress, session);
    }

    /**
     * Write completion popup.
     */

    private void writeCompletePopup() {
        // Records "Service Completed" in history, then stops the application.
        SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"), new String[] { Translator.getMessage("install.complete") }, "fdt.ok", true);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Battery Health : Pack Installation Completed");
        LOG.info("ServiceCompletionType: " + "Service Completed");
        bevVehicleHistory.writeVHHEVBECMServiceCompletionType("Service Completed");
        impl.getComplexToolApplication().stopApplication();

    }

    /**
     * Routine Failure popup if read and write fails.
     */

    private void routineFailurePopup() {
        // Uses the cause readPidData has just set, so the mismatch text with the written and
        // returned hex ends up in history before the application stops.
        SimplePopupRunnable.showPopup(Translator.getMessage("selftest.test.didnot.complete"),
                new String[] { Translator.getMessage("routine.not.successful") + "\n", Translator.getMessage("please.try.again") }, "fdt.ok", true);
        LOG.info("ServiceCompletionType: " + bevVehicleHistoryServiceFailureCause);
        bevVehicleHistory.writeVHHEVBECMServiceCompletionType(bevVehicleHistoryServiceFailureCause);
        impl.getComplexToolApplication().stopApplication();
    }

    /**
     * Checks connectivity again after the download. When offline, the popup's third line is the
     * download error's message, or "OnlineModeRequiredException" when that message is null.
     */
    private void checkFdspConnection() {
        boolean isConnected = CommandHelper.getCommandInvoker().invoke(new RequestNetworkConnectivityStatus());
        Exception fdspException = readWriteOutput.getFdspError();
        if (!isConnected) {
            LOG.info("FDRS is not connected to FDSP, showing server connection popup...");

            SimplePopupRunnable.showPopup(Translator.getMessage("eventViewer.server.comm.error"),
                    new String[] { Translator.getMessage("Application.failed.to.retrived.the.files"), Translator.getMessage("server.connection.unavailable"),
                            fdspException.getMessage() == null ? "OnlineModeRequiredException" : fdspException.getMessage() },
                    "fdt.ok", true);
            impl.getComplexToolApplication().stopApplication();
        }

    }

    /**
     * Only warns: the phase continues, and the download and checkFdspConnection that follow deal
     * with the offline state.
     */
    private void checkFdrsOnlineStatus() {
        boolean isConnected = CommandHelper.getCommandInvoker().invoke(new RequestNetworkConnectivityStatus());
        if (!isConnected) {
            LOG.info("FDRS is not connected to FDSP, showing online mode required popup...");
            SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"), new String[] { Translator.getMessage("exception.application.online.mode.required") },
                    "fdt.ok", true);
        }
    }

    /**
     * Establish comms and read set data.
     *
     * @param config
     *            the config
     * @param modules
     *            the modules
     */
    private void establishCommsAndReadSetData(final ConfigureBevSettingsParameters config, final Set<Integer> modules) {
        // i counts arrays for the busy screen, e.g. "3/8" while the third of eight is read. On a
        // simulated connection, the device check, the connect and the $22 read are skipped, but
        // readSetData still runs and produces dummy cells.
        int i = 1;
        // Start read data process...add busy screen

        hmi.showBusyScreen("toolbox.running");

        if (koeoCheck()) {

            if (!Common.checkFakeConnection()) {
                try {
                    // Cancelling the device dialog closes the busy screen, sets the exit flag and
                    // returns. An exception from the device check is only logged, and the
                    // connection attempt goes on.
                    if (impl.getComplexToolApplication().getDeviceConnection() == DeviceHandlingResponse.CANCEL) {
                        LOG.info("No Device Protection");
                        hmi.closeBusyScreen();
                        isExitFromPopup = true;
                        return;

                    }
                } catch (Exception ex) {
                    LOG.error("No Device Connected Exception", ex);
                }

                connectComms();

                try {
                    // A $22 read of DID 0x4841 made before any routine call, as
                    // numOfCellsSupported also does; a failure is only logged and reading goes on.
                    newComms.didReadTwentyTwo(BECM_NODE_ADDRESS, 0x4841, 1000.0, 2);
                } catch (VehicleCommsException e) {
                    LOG.error("Fail to read DID", e);
                }
            }

            // Total number of cells across all arrays, used when writing the output file
            numCells = config.returnTotalNumOfCells();

            for (Integer module : modules) {
                hmi.updateBusyScreen(i + "/" + config.totalNumOfModules());
                // Each array's cell count comes from moduleAndNumCells; readSetData uses it with
                // numCells to find the array's first global cell number.
                readSetData(module, moduleAndNumCells.get(module), config.totalNumOfModules(), numCells);
                i++;
            }
        }
        // An exit from the key-state popup has stopped the tool, which closed the busy screen.
        if (hmi != null) {
            hmi.closeBusyScreen();
        }
    }

    /**
     * Disconnect the comms.
     */
    public void disconnectComms() {
        // Does nothing on a simulated connection. newComms is null after clearObjects, so a real
        // disconnect after that throws NullPointerException, and connectComms below behaves the
        // same.
        if (!Common.checkFakeConnection()) {
            newComms.disconnectComms();
        }
    }

    /**
     * Connect the comms.
     */
    protected void connectComms() {
        if (!Common.checkFakeConnection()) {
            newComms.connectComms();
        }
    }

    /**
     * Write error report and the local output file.
     * 
     * 
     * @param allArrays
     */
    private void writeErrorReportAndCreateOutput(AllArrays allArrays) {
        // readSetData sets writeToErrorReport when a cell or target voltage falls outside the
        // configured min and max, and nothing in this class clears it, so one out-of-range run
        // keeps the report on for later runs of this instance.
        if (writeToErrorReport) {
            ErrorReport error = new ErrorReport(impl);
            error.writeErrorReport(allArrays);
        }
        if (!Common.checkFakeConnection()) {

            readWriteOutput.setAllArrays(allArrays);
            readWriteOutput.setNumCells(numCells);
            readWriteOutput.writeTxtLocaleFile();
        }
    }

    /**
     * Check if KOEO and Check Node software present.
     *
     * @param config
     *            the config
     * @param modules
     *            the modules
     */

    private void doKoeoCheckAndSoftwarePresent(final ConfigureBevSettingsParameters config, final Set<Integer> modules) {
        // Unlike establishCommsAndReadSetData, a cancelled device dialog here neither sets
        // isExitFromPopup nor closes the busy screen. On a simulated connection no data is read at
        // all, so this phase adds no cells.
        if (koeoCheck()) {
            if (!Common.checkFakeConnection()) {
                try {
                    if (impl.getComplexToolApplication().getDeviceConnection() == DeviceHandlingResponse.CANCEL) {
                        LOG.info("No Device Protection");
                        return;

                    }
                } catch (Exception ex) {
                    LOG.error("No Device Connected Exception", ex);
                }
                connectComms();
                checkSoftwarePresent(config, modules);
            }
        }
    }

    /**
     * Run return screen.
     * 
     * 
     */
    private void runReturnScreen() {

        // Runs from the selectable screen's listener. Any exception, such as a missing
        // configuration parameter or an unreadable file, is reported through
        // configParamMissingPopup, and the return screen is not shown.
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Display return Screen 6026");
        AllArrays returnAllArrays;

        try {
            returnAllArrays = runPreviousData();

            final ReturnScreen returnScreen = new ReturnScreen(impl, returnAllArrays);

            // Start ReturnScreen screen

            returnScreen.showScreen();
        }

        catch (Exception e) {
            LOG.error("Excepton In Battery Health applciation while running ReturnScreen.. ", e);
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Exception while Running ReturnScreen:" + e);
            BattHealthUtility.configParamMissingPopup(impl.getComplexToolApplication(), impl.getApplication(), e);
        }

    }

    /**
     * Sends routine 0x4092 with a single parameter, the array number; adding 0 and then setting
     * index 0 gives the same one-element list as adding the value directly.
     */
    private List<VehicleMessage> handleRoutineThirtyOneWithAdd0x4092(int moduleNum) {
        List<Integer> routineValue = new ArrayList<>();
        routineValue.add(0);
        routineValue.set(0, moduleNum); // CellMarker
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "requesting Vehicle response for routine 31 with address 4092.");
        return handleRoutineThirtyOne(0x4092, routineValue);
    }

    /**
     * Any negative message clears the flag, while an empty answer leaves it true. Comms are
     * connected only around the probe.
     */
    private void checkPositiveResponseOnAddress0x4092() {
        connectComms();
        List<VehicleMessage> vehicleResponse = handleRoutineThirtyOneWithAdd0x4092(1);
        for (VehicleMessage vehicleMessage : vehicleResponse) {
            if (vehicleMessage.isNegativeResponse()) {
                positiveResponseOnAdd0x4092 = false;
                break;
            }
        }
        disconnectComms();
    }

    /**
     * The target voltage code is hidden only after a negative message, with the MML reporting
     * 0x4092 support and checkMMLForTVCDisplay true; a new MML reader is made for each message.
     * This repeats the constructor's probe, so in phase 1 array 1 is probed twice.
     */
    private void handleTargetVoltageVisibility() {
        connectComms();
        List<VehicleMessage> vehicleResponse = handleRoutineThirtyOneWithAdd0x4092(1);
        for (VehicleMessage vehicleMessage : vehicleResponse) {
            ConfigureBevSettingsMML configMML = new ConfigureBevSettingsMML(impl.getModule(), impl);
            if (configMML.is4092MessageSupported()) {
                if (vehicleMessage.isNegativeResponse() && configMML.checkMMLForTVCDisplay()) {
                    isBattTargetVoltageCodeDisplay = false;
                }
            }
        }
        disconnectComms();
    }

    /**
     * Gets PositiveResponseOnAdd0x4092Flag.
     *
     * @return Returns PositiveResponseOnAdd0x4092Flag
     */

    public boolean getPositiveResponseOnAdd0x4092Flag() {
        // Reflects only the constructor's probe.
        return positiveResponseOnAdd0x4092;
    }

    /**
     * Probes 0x4092 once more for array 1; a negative answer shows the popup, restarts the app and
     * reads nothing. The array loop sits inside the loop over probe messages, so it runs once for
     * each message received. numCells is set here for the output file.
     */
    private void checkSoftwarePresent(final ConfigureBevSettingsParameters config, final Set<Integer> modules) {
        try {
            int i = 1;

            numCells = config.returnTotalNumOfCells();

            List<VehicleMessage> vehicleResponse = handleRoutineThirtyOneWithAdd0x4092(i);

            if (isExitFromPopup) {
                return;
            }

            StringBuffer sb = new StringBuffer("");
            for (VehicleMessage vehicleMessage : vehicleResponse) {
                if (vehicleMessage.isNegativeResponse()) {
                    handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "4092", vehicleMessage);
                    // yay show a popup
                    showNegResponsePopup(vehicleMessage, true);
                    return;
                }

                sb.append("Vehicle Message details through Vehicle response:\n Total no of Modules:" + config.totalNumOfModules());
                for (Integer module : modules) {

                    sb.append("module Num:" + module + ", No of cells: " + moduleAndNumCells.get(module));
                    hmi.updateBusyScreen(i + "/" + config.totalNumOfModules());
                    readSetData(module, moduleAndNumCells.get(module), config.totalNumOfModules(), numCells);
                    if (isExitFromPopup) {
                        return;
                    }
                    i++;

                }
            }

            // The logged text joins the parts with no separator, e.g. "...Modules:8module Num:1,
            // No of cells: 12module Num:2...".
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), sb.toString());
        } catch (RuntimeException e) {
            // A runtime exception from the reads is logged and passed on, so phase 3 stops before
            // building results from the arrays read so far.
            LOG.error("Fail to read DID", e);
            throw e;
        }

    }

    /**
     * The popup shows the message's raw data text. With isRestart, the busy screen is closed and
     * impl.restartApp() is called; the callers that pass true return right after.
     */
    private void showNegResponsePopup(final VehicleMessage vehicleMessage, final boolean isRestart) {
        LOG.info("Vehicle returned negative response");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Batt Health:Vehicle returned negative response");
        SimplePopupRunnable.showPopup(Translator.getMessage("negative.response"),
                new String[] { vehicleMessage.getDataAsString(), Translator.getMessage("contact.support") }, "fdt.ok", true);
        if (isRestart) {
            hmi.closeBusyScreen();
            LOG.info("Restarting app");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Batt Health:Restarting app");
            impl.restartApp();
        }

    }

    /**
     * Shown when the selection equals the saved exclusions; nothing is recomputed or written.
     */
    private void showNoDifferenceResponsePopup() {
        SimplePopupRunnable.showPopup("Header", new String[] { Translator.getMessage("same.set") }, "fdt.ok", true);
    }

    /**
     * Handle routine 31.
     *
     * @param routineAddress
     *            the routine address
     * @param routineValue
     *            the routine value
     * @return the list
     */
    protected List<VehicleMessage> handleRoutineThirtyOne(final int routineAddress, final List<Integer> routineValue) {

        // An empty answer is logged as no response and retried through handleRetryForNoResponse,
        // unless the user has already exited. An empty list therefore comes back only when
        // isExitFromPopup is set, which is why callers test that flag rather than the list.
        List<VehicleMessage> vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, routineAddress, routineValue, false, false);
        if (vehicleResponse.size() == 0 && !isExitFromPopup) {
            Exception e = new Exception("No Response from service 31 ");
            AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Vehicle No Response for routine31 for " + Integer.toHexString(routineAddress), e);
            AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.VEHICLE_NO_RESPONSE);
            vehicleResponse = handleRetryForNoResponse(routineAddress, routineValue);
        }

        return vehicleResponse;

    }

    /**
     * Retries routine $31 while the key is on, asking the user whether to retry again on no response.
     *
     * @param routineAddress
     *            the routine address
     * @param routineValue
     *            the routine value
     * @return the vehicle response
     */
    private List<VehicleMessage> handleRetryForNoResponse(final int routineAddress, final List<Integer> routineValue) {
        // Each retry first rechecks the key state; if the key is off and the key-state popup is
        // exited, koeoCheck stops the tool and the flag is set here. The exit/retry popup recurses
        // on retry, adding a stack frame each time; exit stops the application and sets the flag.
        List<VehicleMessage> vehicleResponse = new ArrayList<>();

        if (koeoCheck()) {
            LOG.info("Key State from Vehicle is ON, retrying routine31 call with routine address " + Integer.toHexString(routineAddress));
            vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, routineAddress, routineValue, false, false);
            if (vehicleResponse.size() == 0) {
                if (SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
                        new String[] { Translator.getMessage("fdt.comms.error.check.vehicle.cable.message") }, "fdt.exit", "fdt.retry", true)) {
                    LOG.info("User wants to retry routine31 call");
                    vehicleResponse = handleRetryForNoResponse(routineAddress, routineValue);
                } else {
                    LOG.info("User exited NoResponseRetry popup");
                    impl.getComplexToolApplication().stopApplication();
                    isExitFromPopup = true;

                }
            }
        } else {
            isExitFromPopup = true;
        }
        return vehicleResponse;
    }

    /**
     * Koeo check.
     *
     * @return true, if successful
     */
    private boolean koeoCheck() {
        // If the ignition is not ON, the KOEO key-state popup is shown, and each confirmation
        // rechecks recursively until the key is ON or the user exits. An exit stops the
        // application and returns false. useDataNeutralSupport(true) is applied on every call,
        // including each recursive one.
        impl.useDataNeutralSupport(true);

        KeyStateManager ksm = new KeyStateManager(impl);

        if (getIgnitionStatus()) {
            return true;
        }

        if (ksm.showKeyStatePopup("KOEO")) {
            return koeoCheck();
        }
        LOG.info("User exited keystate popup");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Batt Health:User exited keystate popup");
        impl.getComplexToolApplication().stopApplication();
        return false;
    }

    /**
     * Only ON counts as key on; no response, a negative response, OFF and any other state all give
     * false.
     */
    private boolean getIgnitionStatus() {
        final IgnitionState ignitionStatus = impl.readIgnitionPid(0);
        switch (ignitionStatus) {
        case NO_RESPONSE:
            LOG.info("Key off state achieved");
            return false;
        case NEGATIVE_RESPONSE:
            LOG.info("Negative response  for 0xA45F");
            return false;
        case ON:
            LOG.info("KeyOn state achieved");
            return true;
        case OFF:
            LOG.info("Key off state achieved ");
            return false;
        default:
            return false;
        }
    }

    /**
     * Read set data.
     *
     * @param moduleNum
     *            the module number
     * @param numCells
     *            the num cells
     * @param totalModules
     *            the total modules
     * @param totalCells
     *            the total cells
     */
    private void readSetData(final int moduleNum, final int numCells, final int totalModules, final int totalCells) {

        // Reads one array cell by cell via routine $31: 0x4038 voltage, 0x405A capacity and 0x403C
        // state of charge, then thermistors via 0x403A and, when enabled, the array's target
        // voltage via 0x4092. Results go into a ModuleData appended to listArrayData, and each
        // cell's rounded millivolts go into allCellVoltages and this array's entry in
        // allCellVoltagesPhase3. A return inside the cell loop leaves cells already read in
        // allCellVoltages but adds nothing to listArrayData or the per-array map.
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read and set data for Routines 4038, 405A, 403A, 403C, 4092. ");

        // initialize and declare variables
        final ModuleData moduleData = new ModuleData();
        int iterator = moduleNum;
        List<IndvModuleCellData> listArrayCells = new ArrayList<>();
        List<ThermistorData> thermistorDataList = new ArrayList<>();
        // Used only for simulated cells: array 6 gives 3.4 + 0.5 = 3.9 V, stored as 3900 mV.
        double voltValue = 3.4 + moduleNum / 12.0;
        double cellVoltageValue = 0.0;
        double moduleTargetVolage = 0.0;
        double capacityValue = 0.0;
        double stateOfChargeValue = 0.0;
        double thermValue = 0.0;
        double upperThermValue = 0.0;
        final StringBuffer sb;
        // connect comms
        if (!Common.checkFakeConnection()) {
            connectComms();
        }
        // Cell numbers are global and 1-based, and moduleAndNumCells must be keyed 1..N with N
        // equal to totalModules. Starting from the first cell of array N, the loop subtracts the
        // counts of arrays moduleNum to N-1. E.g. counts 10, 12, 10 (total 32) give array 2 a
        // start of 32 - 10 + 1 = 23, minus 12 = 11, so cells 11 to 22. A missing key unboxes null
        // and throws NullPointerException.
        int startingPoint = (totalCells - moduleAndNumCells.get(moduleAndNumCells.size()) + 1);
        // actual cell to begin on
        for (; iterator < totalModules; iterator++) {
            startingPoint = startingPoint - moduleAndNumCells.get(iterator);
        }
        // contacting each cell
        List<Integer> cellVoltagePhase3 = new ArrayList<>();
        for (int i = startingPoint; i < (startingPoint + numCells); i++) {
            // Dummy data
            if (Common.checkFakeConnection()) {
                // Simulated cells are not added to cellVoltagePhase3, so in that mode the
                // per-array map gets an empty list for each array.
                allCellVoltages.add((int) (voltValue * 1000.0));
                // Simulated capacity is the array number plus 200.11, reset to 100.00 once it
                // exceeds 212, which happens from array 12 on; the state of charge is fixed at 50.
                double simCap = moduleNum + 200.11; // Simulate cell capacities
                double simSOC = 50.0; // Simulate SOC levels
                if (simCap > 212.0) {
                    simCap = 100.00;
                }
                double simVolt = (Math.round(voltValue * 1000.00) / 1000.00);

                // Set the cell data (minus min & max)
                IndvModuleCellData indvArrayData = new IndvModuleCellData(i, simVolt, simCap, simSOC, false, false);
                  
                listArrayCells.add(indvArrayData);
            } else {
                // Real data

                // traverse to value
                List<Integer> routineValue = new ArrayList<>();
                routineValue.add(0);
                routineValue.set(0, i); // CellMarker
                // The cell number is the routine parameter, and the same list is reused for the
                // capacity and state-of-charge routines below.
                List<VehicleMessage> vehicleResponse = handleRoutineThirtyOne(0x4038, routineValue);

                if (isExitFromPopup) {
                    return;
                }

                for (VehicleMessage vh : vehicleResponse) {
                    if (vh.isNegativeResponse()) {
                        handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "4038", vh);
                        // yay show a popup
                        showNegResponsePopup(vh, true);
                        return;
                    } else {
                        // Raw value / 1000: data ending in 0D 48 gives 0x0D48 = 3400, so 3.400 V.
                        // Any cell outside the configured min and max turns the error report on.
                        // With several messages, the last one's value is kept.
                        cellVoltageValue = convertValue(vh, 1.0, 1000.0, 0.0);
                        if (cellVoltageValue > maxVoltage || cellVoltageValue < minVoltage) {
                            writeToErrorReport = true;
                        }
                    }
                }
                // traverse to value
                // Keep the same value for the routineValue array
                List<VehicleMessage> vehicleResponseCapacity = handleRoutineThirtyOne(0x405A, routineValue);

                if(isExitFromPopup) {
                    return;
                }

                for (VehicleMessage vh : vehicleResponseCapacity) {
                    if (vh.isNegativeResponse()) {
                        handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "405A", vh);
                        // yay show a popup
                        showNegResponsePopup(vh, true);
                        return;
                    } else {
                        // get capacity value
                        capacityValue = (convertValue(vh, 1.0, 10.0, 0.0) * 100) / 100.0;
                    }
                }
                // traverse to value
                // Keep the same value for the routineValue array
                List<VehicleMessage> vehicleResponseStateOfCharge = handleRoutineThirtyOne(0x403C, routineValue);

                if (isExitFromPopup) {
                    return;
                }
                for (VehicleMessage vh : vehicleResponseStateOfCharge) {
                    // check to see if the test completed successfully
                    if (vh.isNegativeResponse()) {
                        handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "403C", vh);
                        // yay show a popup
                        showNegResponsePopup(vh, true);
                        return;
                    } else {
                        // Raw value / 500, e.g. 0x61A8 = 25000 gives 50.0.
                        stateOfChargeValue = convertValue(vh, 1.0, 500.0, 0.0);
                    }
                }
                // Set the cell data (minus min & max)
                IndvModuleCellData indvArrayData = new IndvModuleCellData(i, cellVoltageValue, capacityValue, stateOfChargeValue, false, false);

                // Rounded to whole millivolts, e.g. 3.4006 V gives 3401.
                allCellVoltages.add((int) Math.round(cellVoltageValue * 1000.00));
                cellVoltagePhase3.add((int) Math.round(cellVoltageValue * 1000.00)); 
                listArrayCells.add(indvArrayData);// turn into list of IndvModuleCellData
                
            }
        }
          // Stored even when the array produced no list entries here, replacing any earlier list
          // under the same array number.
          allCellVoltagesPhase3.put(moduleNum,cellVoltagePhase3);
        // Only arrays with a thermistor entry in the configuration are read, one routine call per
        // listed sensor number.
        if (thermistor.get(moduleNum) != null) { // List of Integers

            handleRoutineThirtyOneCallTo0x403A(moduleNum, thermistorDataList);
        }

        if (thermistorUpper.get(moduleNum) != null) {
            moduleData.setUpperThermNum(thermistorUpper.get(moduleNum));
            LOG.info("Upper Therm at position: " + moduleNum + " and Upper Therm#: " + thermistorUpper.get(moduleNum));
            // traverse to value
            List<Integer> routineValue = new ArrayList<>();
            routineValue.add(0);
            routineValue.set(0, thermistorUpper.get(moduleNum));
            List<VehicleMessage> vehicleResponseThermUpper = handleRoutineThirtyOne(0x403A, routineValue);

            if(isExitFromPopup) {
                return;
                }

            for (VehicleMessage vh : vehicleResponseThermUpper) {
                if (vh.isNegativeResponse()) {
                    handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "403A", vh);
                    // yay show a popup
                    showNegResponsePopup(vh, false);
                }
                // Converted as for the lower thermistors below; a negative message shows a popup
                // without restart, and the upper reading then becomes 0.0.
                upperThermValue = Math.round(convertValue(vh, 1.0, 100.0, 50.0) * 1000.000) / 1000.000;
            }
            moduleData.setUpperThermVal(upperThermValue);
        }

        // Check if Phase 3 is running with Target Voltage Codes

        if (BattHealthImpl.isPhase3Enabled() && positiveResponseOnAdd0x4092 && moduleNum != 0) {
            // Runs only when phase 3 is enabled, the constructor's probe was positive and the
            // array number is not 0. A negative answer here restarts the app, unlike the
            // thermistor reads.
            List<Integer> routineValue = new ArrayList<>();
            routineValue.add(0);
            routineValue.set(0, moduleNum);
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "requesting Vehicle response for routine 31 with address 4092.");
            List<VehicleMessage> vehicleResponseTargetVoltage = handleRoutineThirtyOne(0x4092, routineValue);

            if (isExitFromPopup) {
                return;
            }

            sb = new StringBuffer("");
            for (VehicleMessage vh : vehicleResponseTargetVoltage) {
                if (vh.isNegativeResponse()) {

                    handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "4092", vh);
                    // yay show a popup
                    showNegResponsePopup(vh, true);
                    return;

                }

                // Raw / 1000 as for cells; an out-of-range target voltage also enables the error
                // report, and with several messages the last value is stored.
                moduleTargetVolage = convertValue(vh, 1.0, 1000.0, 0.0);
                if (moduleTargetVolage > maxVoltage || moduleTargetVolage < minVoltage) {
                    writeToErrorReport = true;
                }

                String moduleTargetText = "Module Number: " + moduleNum + " and Module Target Volage: " + moduleTargetVolage;
                LOG.info(moduleTargetText);
                sb.append(moduleTargetText);

                moduleData.setTargetVoltage(moduleTargetVolage);

            }
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), sb.toString());
            // Kept per array as rounded millivolts, e.g. 3.85 V gives 3850.
            allModuleTargetVolages.put(moduleNum, (int) Math.round(moduleTargetVolage * 1000.00));
        }

        // set and assign values to module
        moduleData.setThermistorData(thermistorDataList);
        moduleData.setModuleCell(listArrayCells);
        moduleData.setArrayNumber(moduleNum);
        moduleData.setTierLevel(tier.get(moduleNum));
        // For the "90" battery range, arrays 5 to 8 have the list returned by getModuleCell
        // reversed; each cell keeps its own number, and only the list order changes.
        if("90".equals(battRange) && moduleNum >= 5 && moduleNum <= 8) {
            Collections.reverse(moduleData.getModuleCell());
        }
        listArrayData.add(moduleData); // adds the whole module to list arrayData
    }

    /**
     * Fills thermistorDataList with one entry per configured sensor number of the array. Simulated
     * values are 10.1 plus the array number.
     */
    private void handleRoutineThirtyOneCallTo0x403A(int moduleNum, List<ThermistorData> thermistorDataList) {
        if (isExitFromPopup) {
            return;
        }
        double thermValue = 0.0;
        List<Integer> thermNumList = thermistor.get(moduleNum);
        for (Integer thermNum : thermNumList) {
            // Dummy data
            if (Common.checkFakeConnection()) {
                thermValue = 10.1 + moduleNum;
                ThermistorData thermistorData = new ThermistorData(thermNum, thermValue);
                thermistorDataList.add(thermistorData);
            } else {
                LOG.info("Therm at position: " + moduleNum + " and Therm#: " + thermistor.get(moduleNum));
                // traverse to value
                List<Integer> routineValue = new ArrayList<>();
                routineValue.add(0);
                routineValue.set(0, thermNum);
                List<VehicleMessage> vehicleResponseTherm = handleRoutineThirtyOne(0x403A, routineValue);

                if (isExitFromPopup) {
                    return;
                }

                for (VehicleMessage vh : vehicleResponseTherm) {
                    if (vh.isNegativeResponse()) {
                        handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "403A", vh);
                        // yay show a popup
                        showNegResponsePopup(vh, false);
                    }
                    // A success gives raw / 100 - 50, rounded to three decimals: 0x1C84 = 7300
                    // gives 73 - 50 = 23.0. After a negative message only a popup is shown, and
                    // because convertValue returns 0.0 for a non-success code before the offset,
                    // the sensor is recorded as 0.0. The last message's value wins.
                    thermValue = Math.round(convertValue(vh, 1.0, 100.0, 50.0) * 1000.000) / 1000.000;
                }
                ThermistorData thermistorData = new ThermistorData(thermNum, thermValue);
                thermistorDataList.add(thermistorData);

            }
        }
    }

    /**
     * Takes characters 18 and 19 of the message text as the NRC; with two hex digits and a space
     * per byte, as convertValue's split assumes, that is the seventh byte. A text shorter than 20
     * characters throws StringIndexOutOfBoundsException.
     */
    private void handleAuthorLogAndEvents(int moduleAddress, int serviceNumber, String routine, VehicleMessage vh) {
        String nrc = vh.getDataAsString().substring(18, 20);
        BevVehicleHistory bevHistory = new BevVehicleHistory(impl);
        bevHistory.writeVHHEVVehNegResponseAnalysis(serviceNumber,
                "Negative Response from service " + serviceNumber + " for routine " + routine, nrc, moduleAddress);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                "Vehicle Negative Response for Service " + serviceNumber + ", " + routine + " Routine And NRC Code is:" + nrc);
        Exception e = new Exception("Negative Response from service " + serviceNumber + " for routine " + routine);
        AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Negative Response from service  " + serviceNumber + " for Routine " + routine, e);
        AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM, ApplicationStateSubtype.VEHICLE_NEGATIVE_RESPONSE);
    }

    /**
     * Calculate checksum for the target voltage of the selected arrays.
     *
     */

    protected void calChecksumforTargetVoltage(String arrays) {
        // Works on allCellVoltagesPhase3 as it stands, so the map must already be filled by
        // readSetData, runPreviousData or calChecksumVoltageforfdspData. The listed arrays are
        // removed from it until it is refilled, and the rest are pooled and sorted into the
        // checksum. The checksum, exclusion text and inclusion text are then saved to the file,
        // history and FDSP before the WSM screen shows the checksum.
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Calculating checksum  for selected Arrays");
        ChecksumLogic checksum = new ChecksumLogic(impl);
        StringBuilder excludedArrays = new StringBuilder();
        StringBuilder includedArrays = new StringBuilder();
        final String[] splitter;
        if (!arrays.isEmpty()) {
            splitter = arrays.split(",");
        } else {
            splitter = new String[0];
        }

        getExcludedArrays(splitter, excludedArrays);
        List<Integer> cellVoltages = includedArrayforChecksum(includedArrays);
        String checksumVoltage = checksum.calculateCheckSumSetup(cellVoltages);

        // Only this block is skipped when readWriteOutput is null; the WSM screen is shown with
        // the new checksum either way.
        if (readWriteOutput != null) {
            readWriteOutput.getAllArrays().setChecksum(checksumVoltage);
            readWriteOutput.getAllArrays().setExcludedModules(excludedArrays.toString());
            readWriteOutput.getAllArrays().setIncludedModules(includedArrays.toString());
            if (!Common.checkFakeConnection()) {

                readWriteOutput.setAllArrays(readWriteOutput.getAllArrays());
                readWriteOutput.setNumCells(numCells);
                readWriteOutput.setExcludedModules(excludedArrays.toString());
                readWriteOutput.setIncludedModules(includedArrays.toString());
                readWriteOutput.writeTxtLocaleFile();
            }
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Uploading new checksum to FDSP");
            BevVehicleHistory bevHistory = new BevVehicleHistory(impl);
            bevHistory.writeVHHevAnalysis(readWriteOutput.getAllArrays(), moduleAndNumCells);
            readWriteOutput.uploadToFDSP();
        }

        showWSMScreen(checksumVoltage);

    }

    /**
     * Builds a comma-separated copy of the list (["2","5"] gives "2,5") and removes each array
     * from the per-array millivolt map. A number absent from the map is simply not removed, and an
     * entry that is not an integer throws NumberFormatException.
     */
    private void getExcludedArrays(String[] splitter, StringBuilder excludedArrays) {
        for (String module : splitter) {
            if (excludedArrays.length() == 0) {
                excludedArrays.append(module);
            } else {
                excludedArrays.append(",").append(module);
              
            }
              allCellVoltagesPhase3.remove(Integer.parseInt(module));
        }
       
    }
/**
 * build the included array  for checksum Calculation.
 *
 */

    private List<Integer> includedArrayforChecksum(StringBuilder includedArrays) {
        // The included text follows HashMap iteration order, which HashMap does not define, but
        // the voltages are sorted ascending, so their order does not depend on it. E.g. arrays 1
        // and 3 holding [3405, 3398] and [3401] give "1,3" or "3,1" and [3398, 3401, 3405].
        List<Integer> cellVoltages = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> cellVoltage : allCellVoltagesPhase3.entrySet()) {
            if (includedArrays.length() == 0) {
                includedArrays.append(cellVoltage.getKey().toString());
            } else {
                includedArrays.append(",").append(cellVoltage.getKey().toString());
            }

            cellVoltages.addAll(cellVoltage.getValue());
            
        }
        Collections.sort(cellVoltages);
        return cellVoltages;
    }

    private void showWSMScreen(String checkSum) {
        final WSMScreen screen = new WSMScreen(impl, checkSum);
        screen.showScreen();
        screen.waitForThread();
    }

    /**
     * Requires a success code and exactly 11 space-separated tokens; tokens 9 and 10 form a
     * big-endian 16-bit raw value, which is divided by the denominator and then has the offset
     * subtracted. E.g. a last pair "0D 48" with 1000 and 0 gives 3400 / 1000 = 3.4. Any other
     * message gives 0.0 with no offset applied.
     */
    private double convertValue(VehicleMessage vh, double numerator, double denominator, double offset) {
        if (vh.getNegativeResponseCode().equals(NegativeResponseCode.success)) {
            String[] arrayList = vh.getDataAsString().split(" ");
            if (arrayList.length == 11) {
                return ((Integer.decode("0x" + arrayList[9] + arrayList[10]) / denominator) - offset);
            }

        }

        return 0.0;
    }

    /**
     * Gets the hookup helper.
     *
     * @return the hookup helper
     */
    public HookupPopupScreen getHookupHelper() {
        // Created on first use; clearObjects sets it back to null, so the next call makes a new
        // one.
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupScreen(impl);
        }
        return hookupHelper;
    }

    /**
     * Registers the receiver that updates the module details and the new checksum value for display.
     *
     * @param previous
     *            the previous
     */
    public void registerChecksumCommandReceiver(final PreviousRun previous) {

        // Registers only the update receiver, built around the PreviousRun, under the
        // UpdateChecksumCommandReceiver class key. With a null invoker nothing is registered,
        // though the field is still replaced.
        LOG.debug("Register checksumReceiver...");

        updateChecksum = new UpdateChecksumCommandReceived(previous);
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(UpdateChecksumCommandReceiver.class, updateChecksum);
        }
    }

    /**
     * Registers the receivers that update and regenerate the checksum value for display.
     *
     * @param bevImpl
     *            the bevImpl
     */
    public void registerChecksumCommandReceiver(final BevMainProcedureImpl bevImpl) {
        // Registers both receivers for the given procedure object under their class keys. A
        // CommandInvokerException is logged and not rethrown, so the caller cannot tell that
        // registration failed.
        try {
            LOG.debug("Register checksumReceiver...");

            updateChecksum = new UpdateChecksumCommandReceived(bevImpl);
            regenerateChecksum = new RegenerateChecksumCommandReceived(bevImpl);
            final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
            if (commandInvoker != null) {
                commandInvoker.registerReceiver(UpdateChecksumCommandReceiver.class, updateChecksum);
                commandInvoker.registerReceiver(RegenerateChecksumCommandReceiver.class, regenerateChecksum);
            }
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), " Checksum Command Receiver registered Successfully!!");
        } catch (CommandInvokerException e) {
            LOG.error("Failed to call RegisterToolChangeListener!", e);

        }
    }

    /**
     * Unregister checksum command receiver.
     */

    public void unregisterChecksumCommandReceiver() {
        // Removes both class keys, including the regenerate one that the PreviousRun overload
        // never registers.
        final CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(UpdateChecksumCommandReceiver.class);
            commandInvoker.deregisterReceiver(RegenerateChecksumCommandReceiver.class);
        }
    }

    /**
     * Determines what the maximum number of cells is that the program supports to be able to send a valid service $31 message.
     * The method takes two parameters that represents the standard and extended number of cells for a given array categories.
     * The method will determine the larger of the two values and pass that to the vehicle, if it gets a positive reply then that is the number
     * of cells supported else if it is a negative reply then the parameter with the smaller number of cells is the number of cells supported.
     * The method also assumes two hex code values (0x4038 and 0x4841) in order to determine the number of cells supported.
     *<p>
     * This method also sends a valid $22 message before the $31 message is sent to get a response so it can perform the required logic to be able
     * to determine the correct num of cells supported.
     *
     * @param numCellsStd
     *            the num cells std
     * @param numCellsExt
     *            the num cells ext
     * @return the int
     */
    protected int numOfCellsSupported(final int numCellsStd, final int numCellsExt) {

        // E.g. std 96 and ext 108: 108 is sent as the 0x4038 parameter; a negative answer gives
        // 96, and anything else gives 108. An answer still empty after the single retry has no
        // negative message, so it also gives the larger count. Equal inputs return that value.
        int valueToSend = numCellsStd > numCellsExt ? numCellsStd : numCellsExt;
        int minValue = numCellsStd < numCellsExt ? numCellsStd : numCellsExt;
        List<VehicleMessage> vehicleResponse;

        connectComms();

        try {
            // Call Service $22 to read
            newComms.didReadTwentyTwo(BECM_NODE_ADDRESS, 0x4841, 1000.0, 2);
        } catch (VehicleCommsException e) {
            LOG.error("Fail to read DID");
        }

        // traverse to value
        List<Integer> routineValue = new ArrayList<>();
        routineValue.add(0);
        routineValue.set(0, valueToSend);
        // connect comms
        if (!Common.checkFakeConnection()) {
            connectComms();
        }
        vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, 0x4038, routineValue, false, false);

        if (vehicleResponse.isEmpty()) {
            // connect comms
            if (!Common.checkFakeConnection()) {
                connectComms();
            }
            // Re-calling the same service as the first look-up might get call with empty vehicle response
            vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, 0x4038, routineValue, false, false);
        }

        for (VehicleMessage vh : vehicleResponse) {
            if (vh.isNegativeResponse()) {
                LOG.info("Vehicle Supports " + minValue + " cells");
                return minValue;
            }
        }

        LOG.info("Vehicle Supports " + valueToSend + " cells");
        return valueToSend;
    }

    /**
     * This method will take a list if different number of cells for different configuration, 
     * calls service $22 for DID 4841 and service $31 for routine ID 0X4038,
     * And based on the response from service $31, it will determine the actual number of cells in each module in each array.
     * 
     * @param numCellsStd
     * @param numCellsExt
     * @param support90Cells
     * @param numCells90
     * @return the number of cells supported
     */
    protected int numOfCellsSupported(int numCellsStd, int numCellsExt, boolean support90Cells, int numCells90) {

        // Tries the counts from largest to smallest and returns the first one requestRoutine4038
        // accepts, e.g. 12, 14 and 16 with 16 refused and 14 accepted give 14. Since
        // requestRoutine4038 counts an empty answer as accepted, silence stops the search at that
        // count. The fallback minimum is reached only after every candidate, the minimum included,
        // was refused.
        List<Integer> values = new ArrayList<>();
        values.add(numCellsStd);
        values.add(numCellsExt);

        if (support90Cells) {
            values.add(numCells90);
        }

        // Sorted in place, largest first; a count passed twice is tried twice.
        values.sort(Collections.reverseOrder());
        connectComms();

        try {
            newComms.didReadTwentyTwo(BECM_NODE_ADDRESS, 0x4841, 1000.0, 2);
        } catch (VehicleCommsException e) {
            LOG.error("Fail to read DID", e);
        }

        for (int valueToSend : values) {
            boolean positiveResponse = requestRoutine4038(valueToSend);

            if (positiveResponse) {
                LOG.info("Vehicle supports " + valueToSend + " cells.");
                return valueToSend;
            }
        }
        int fallbackMinValue = Collections.min(values);
        LOG.warn("No positive response. Defaulting to minimum value: " + fallbackMinValue);

        return fallbackMinValue;
    }

    /**
     * Sends the count once and, after an empty answer, once more without any popup; unlike
     * handleRoutineThirtyOne, no retry dialog or exit flag is involved.
     */
    private boolean requestRoutine4038(int valueToSend) {

        List<Integer> routineValue = new ArrayList<>();
        List<VehicleMessage> vehicleResponse;

        routineValue.add(valueToSend);
        // connect comms
        if (!Common.checkFakeConnection()) {
            connectComms();
        }
        vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, 0x4038, routineValue, false, false);

        if (vehicleResponse.isEmpty()) {
            // connect comms
            if (!Common.checkFakeConnection()) {
                connectComms();
            }
            // Re-calling the same service as the first look-up might get call with empty vehicle response
            vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, 0x4038, routineValue, false, false);
        }

        // default to true and change it if negative res in vehicle response found
        boolean positiveResponse = true;
        for (VehicleMessage vh : vehicleResponse) {
            if (vh.isNegativeResponse()) {
                positiveResponse = false;
                LOG.info("Vehicle does not support " + valueToSend + " cells.");
                break; // one negative response is enough
            }
        }
        return positiveResponse;
    }

    /**
     * Gets read write output.
     *
     * @return readWriteOutput
     */
    public ReadWriteTxtOutputFile getReadWriteOutput() {
        // Null after clearObjects.
        return readWriteOutput;
    }

    /**
     * Recalculates the checksum when the selected arrays differ from the saved ones.
     * 
     * 
     * @param arrays
     */
    protected void regenerateChecksumForTargetVoltage(String arrays) {
        // Compares the selection text with the saved exclusion text exactly, so "2,5" differs from
        // "5,2" and from "2, 5". An equal selection only shows the no-difference popup.
        LOG.info("selected modules from hmi " + arrays);
        LOG.info("selected modules from file " + readWriteOutput.getExcludedModules());

        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "selected modules from hmi " + arrays);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "selected modules from file " + readWriteOutput.getExcludedModules());

        if (arrays.equals(readWriteOutput.getExcludedModules())) {
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "No difference in selected TVC codes");

            showNoDifferenceResponsePopup();
        } else {
            calChecksumVoltageforfdspData(arrays);
        }

    }

    /**
     * Counts how many selected arrays were already excluded in the file. If the selection keeps
     * every saved exclusion (saved "2,5", selected "2,5,7"), calChecksumforTargetVoltage runs; if
     * any is dropped (selected "2"), calTargetVoltagefornonRetainedArrays runs. The per-array map
     * is refilled from the saved cells first, so every saved array is present when either path
     * starts.
     */
    private void calChecksumVoltageforfdspData(String selectedArrays) {
        List<Integer> cellVoltages = new ArrayList<>();
        List<Integer> excModules = getExcludedModules();

        final String[] modules;

        if (!selectedArrays.isEmpty()) {
            modules = selectedArrays.split(",");
        } else {
            modules = new String[0];
        }
        int count = 0;

        getListOfAllCellVoltagePhase3();
        for (String module : modules) {
            if (excModules.contains(Integer.parseInt(module))) {
                count++;
            }
        }
        if (count != excModules.size()) {
            calTargetVoltagefornonRetainedArrays(cellVoltages, modules);
        } else {
            calChecksumforTargetVoltage(selectedArrays);
        }
    }

    private void getListOfAllCellVoltagePhase3() {
        for (ModuleData moduleData : readWriteOutput.getListArrayData()) {
            List<Integer> cellVolt = new ArrayList<>();
            for (IndvModuleCellData indivCap : moduleData.getModuleCell()) {
                // Rounds, as readSetData does. Entries for arrays missing from the saved list are
                // left in the map.
                cellVolt.add((int) Math.round(1000.0 * indivCap.getVoltage()));
            }
            allCellVoltagesPhase3.put(moduleData.getArrayNumber(), cellVolt);

        }
    }

    /**
     * Parses the saved exclusion text into array numbers; an empty text gives an empty list, and
     * an entry that is not an integer throws NumberFormatException.
     */
    private List<Integer> getExcludedModules() {
        List<Integer> excModules = new ArrayList<>();
        String[] modules;
        if (!readWriteOutput.getExcludedModules().isEmpty()) {
            modules = readWriteOutput.getExcludedModules().split(",");
        } else {
            modules = new  String[0];
        }
        for (String module : modules) {
            excModules.add(Integer.parseInt(module));
        }
        return excModules;

    }

    /**
     * Follows the same steps as calChecksumforTargetVoltage, except that removal is skipped when
     * the map is empty and the checksum input is extended as described below. The cellVoltages
     * list passed in is filled here.
     */
    private void calTargetVoltagefornonRetainedArrays(List<Integer> cellVoltages, String[] modules) {
        ChecksumLogic checksum = new ChecksumLogic(impl);
        StringBuilder excludedArrays = new StringBuilder();
        StringBuilder includedArrays = new StringBuilder();

        if (!allCellVoltagesPhase3.isEmpty()) {
            removeSelectedArrayList(modules, excludedArrays);
        }
        for (Map.Entry<Integer, List<Integer>> cellVoltage : allCellVoltagesPhase3.entrySet()) {

            if (includedArrays.length() == 0) {
                includedArrays.append(cellVoltage.getKey().toString());
            } else {
                includedArrays.append(",").append(cellVoltage.getKey().toString());
            }

            cellVoltages.addAll(cellVoltage.getValue());

        }
        Collections.sort(cellVoltages);

        // After sorting, the smallest millivolt value is appended a second time, so the checksum
        // input has one more entry than there are cells. For example, [3401, 3405, 3410] becomes
        // [3401, 3405, 3410, 3401]. If the map is empty, cellVoltages stays empty and get(0) throws
        // IndexOutOfBoundsException.
        cellVoltages.add(cellVoltages.get(0));
        LOG.info(" Minimum Voltage is " + cellVoltages.get(0));
        String checksumVoltage = checksum.calculateCheckSumSetup(cellVoltages);

        readWriteOutput.getAllArrays().setChecksum(checksumVoltage);
        readWriteOutput.getAllArrays().setExcludedModules(excludedArrays.toString());
        readWriteOutput.getAllArrays().setIncludedModules(includedArrays.toString());
        if (!Common.checkFakeConnection()) {

            readWriteOutput.setAllArrays(readWriteOutput.getAllArrays());
            readWriteOutput.setNumCells(numCells);
            readWriteOutput.setExcludedModules(excludedArrays.toString());
            readWriteOutput.setIncludedModules(includedArrays.toString());
            readWriteOutput.writeTxtLocaleFile();
        }

        BevVehicleHistory bevHistory = new BevVehicleHistory(impl);
        bevHistory.writeVHHevAnalysis(readWriteOutput.getAllArrays(), moduleAndNumCells);

        readWriteOutput.uploadToFDSP();

        showWSMScreen(checksumVoltage);
    }

    /**
     * Builds the comma-separated exclusion text and removes each selected array from the per-array
     * map, in the same way as getExcludedArrays.
     */
    private void removeSelectedArrayList(String[] modules, StringBuilder excludedArrays) {
        for (String module : modules) {
            if (excludedArrays.length() == 0) {
                excludedArrays.append(module);
            } else {
                excludedArrays.append(",").append(module);
            }
            allCellVoltagesPhase3.remove(Integer.parseInt(module));
        }
    }

    /**
     * Releases the objects held by this instance.
     */
    public void clearObjects() {
        // Drops the helpers and the saved data held by readWriteOutput. After this, comms, screen
        // and file methods throw NullPointerException, and a second call fails at
        // hmi.closeBusyScreen. Collections and flags are left untouched.
        hookupHelper = null;
        newComms = null;
        // A busy screen still open (the tool stopped during a read) closes with the tool.
        hmi.closeBusyScreen();
        hmi = null;
        // The list and model are cleared on the object itself, so any other reference to this
        // readWriteOutput sees them gone as well.
        readWriteOutput.setListArrayData(null);
        readWriteOutput.setAllArrays(null);
        readWriteOutput = null;
        updateChecksum = null;
        regenerateChecksum = null;
        screen = null;
        bevVehicleHistory = null;

    }

    /**
     * Re-initialize the variables.
     * 
     * 
     */
    public void initializeVariables() {
        // Replaces every collection with a new empty one. writeToErrorReport, isExitFromPopup,
        // securityChecked, isBattTargetVoltageCodeDisplay, positiveResponseOnAdd0x4092 and the
        // numeric fields keep their values.
        listArrayData = new ArrayList<>();

        moduleAndNumCells = new LinkedHashMap<>();

        thermistor = new LinkedHashMap<>();

        tier = new LinkedHashMap<>();

        allCellVoltages = new ArrayList<>();
        allCellVoltagesPhase3 = new HashMap<>();

        allModuleTargetVolages = new HashMap<>();

        thermistorUpper = new LinkedHashMap<>();

    }

    /**
     * To catch if user exited the popup.
     * 
     */
    public void setExitFromPopup(boolean isExitFromPopup) {
        // The only way to clear the exit flag; until it is set back to false, reading stops at its
        // first check of the flag.
        this.isExitFromPopup = isExitFromPopup;
    }

    /**
     * <p>
     * Performs a read for a given PID on the connected vehicle.
     *
     * @param nodeAddress
     *            - The address of the module to read from
     * @param nPIDAddr
     *            - The PID to read
     * @return double representing the value of the measurement
     */
    private double readPidValue(final int nodeAddress, final int nPIDAddr) {
        // Reads one DID on the network chosen in the constructor, always as GGDS.
        // requestOutOfRange is turned into an exception and caught, giving 0.0, while other NRCs
        // fall through to parsing the converted value. With several entries the last parsed value
        // is returned, and with none the result is 0.0. A null converted value makes
        // Double.parseDouble throw NullPointerException, which is not caught here.
        NegativeResponsesException negException;
        VehicleCommsException vehicleCommsException;
        double convertedValue = 0.0;
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read Pid Value for " + Formatters.hex4uc(nPIDAddr));
        try {
            final ServiceProcessor serviceProcessor = ServiceHelper.getService(ServiceProcessor.class);
            final ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
            readMultiplePIDsInput.addReadPIDInputData(networkType, SpecificationCategory.GGDS, nodeAddress, nPIDAddr);
            serviceProcessor.readPIDByIdentifier(readMultiplePIDsInput);
            final List<DSPReadPIDData> readPIDData = serviceProcessor.getReadPIDData();
            for (DSPReadPIDData readPID : readPIDData) {
                if ((readPID.getNRC() != null) && (readPID.getNRC().name().equals("requestOutOfRange"))) {
                    throw new NegativeResponsesException(
                            Formatters.hex4uc(nodeAddress) + ", " + Formatters.hex4uc(nPIDAddr) + ": NegativeResponseException: NRC: " + readPID.getNRC(), null);
                }

                LOG.info("The converted value is " + readPID.getConvertedValue());
                convertedValue = Double.parseDouble(readPID.getConvertedValue());
            }
        } catch (NegativeResponsesException negativeResponsesException) {
            negException = negativeResponsesException;
            LOG.error("get DID value failed", negException);
        } catch (VehicleCommsException commsException) {
            vehicleCommsException = commsException;
            LOG.error("get DID value failed", vehicleCommsException);
        } catch (NumberFormatException numException) {
            LOG.error("get DID value failed", numException);
        }
        return convertedValue;

    }

}
