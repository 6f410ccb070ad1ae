/*
 * Runs the high-voltage battery health check against the BECM and builds the HVAllArrays result
 * used by the result screen and the output text file. runProcedure first confirms the ignition is
 * on. It then loads the module and thermistor layout and the cell limits from
 * ConfigureBevSettingsMML and takes the application baton. For each module it reads each cell's
 * voltage and capacity and each thermistor's temperature through service 31 routines, keeping the
 * results in shared fields. The isExitFromPopup and isRestartApp flags, set by failure and popup
 * handling, are checked after each step so the loops unwind early. runHVPreviousData builds the
 * same eight ancillary entries from the saved text file instead, with battery capacity and state
 * read live as PIDs on both paths.
 */
package com.melbevan.fdt.application.highvoltage.batthealth.becm;

import com.melbevan.dsp.domain.utilities.helpers.ServiceHelper;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleMessage;
import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.dsp.domain.vehicle.comms.uds.NegativeResponseCode;
import com.melbevan.dsp.domain.vehicle.module.data.DSPReadPIDData;
import com.melbevan.dsp.domain.vehicle.services.ReadMultiplePIDsInput;
import com.melbevan.dsp.domain.vehicle.services.ServiceProcessor;
import com.melbevan.etis.vehicle.beans.Vin;
import com.melbevan.fdt.application.core.comms.IgnitionState;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.highvoltage.batthealth.HighVoltageBattHealthprogrammingImpl;
import com.melbevan.fdt.application.highvoltage.batthealth.template.HmiInteraction;
import com.melbevan.fdt.application.highvoltage.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.application.highvoltage.batthealth.template.PreviousRun;
import com.melbevan.fdt.application.highvoltage.batthealth.template.ResultScreen;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArrays;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.HVAllArraysHelper;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.ThermistorData;
import com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands.HVUpdateChecksumCommandReceiver;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.core.vehicle.GetCurrentVehicle;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;
import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.log.utils.Formatters;
import com.melbevan.otx.services.masterlists.mml.MmlServiceException;
import com.melbevan.otx.services.vehicle.VehicleData;
import com.melbevan.service.application.model.ApplicationState;
import com.melbevan.service.application.model.ApplicationStateSubtype;
import com.melbevan.service.application.model.Severity;
import com.melbevan.service.vehicle.topology.node.SpecificationCategory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HVBevMainProcedureImpl {

    /**
     * Per-module results in read order; readSetData appends one entry per completed module, and
     * both result paths hand this list to HVAllArrays. initializeVariables replaces it.
     */
    private List<ModuleData> listArrayData = new ArrayList<>();
    private HighVoltageBattHealthprogrammingImpl impl;
    private static final Logger LOG = LoggerFactory.getLogger(HVBevMainProcedureImpl.class);
    /**
     * Module number to cell count, in the order the configuration returns; getStartingPoint
     * expects keys 1 through size() so every lookup finds a value.
     */
    private LinkedHashMap<Integer, Integer> moduleAndNumCells = new LinkedHashMap<>();
    /**
     * Module number to the thermistor numbers on that module; a module with no key here is skipped
     * for routine 0x403A in readSetData.
     */
    private LinkedHashMap <Integer,List<Integer>> thermistor = new LinkedHashMap<>();
    private NewCommsInteraction newComms;
    private HmiInteraction hmi;
    /**
     * Every cell voltage read in this run as whole millivolts, sorted before it goes to the
     * checksum setup.
     */
    private List<Integer> allCellVoltages = new ArrayList<>();
    private double maxVoltage;
    private double minVoltage;
    private HVUpdateChecksumCommandReceiver updateChecksum;
    /**
     * Set once any cell voltage falls outside the configured minimum and maximum; nothing in this
     * class sets it back to false, so it stays set for later runs on the same instance.
     */
    private boolean writeToErrorReport = false;
    /**
     * Total cell count from the configuration, used to place each module's cells and written to
     * the output file.
     */
    private int numCells;
    private HashMap<Integer, Integer> allModuleTargetVolages = new HashMap<>();
    private ReadWriteTxtOutputFile readWriteOutput;
    private static final int BECM_NODE_ADDRESS = 0x07E4;
    private static final int BECM_CAPACITY_DID_ADDRESS = 0x485C;
    private static final int BECM_BATTERY_STATE_DID_ADDRESS = 0x490C;
    /**
     * Scratch values: the 0x4038 and 0x405A handlers store their latest converted reply here, and
     * handleRoutineThirtyOneCallPerModule reads them right after to build each cell entry.
     */
    private double cellVoltageValue;
    private double capacityValue;
    private HVBevVehicleHistory hvBevVehicleHistory;
    /**
     * Stop and restart flags set by failure and popup handling and checked after each routine
     * call; clearObjects resets both.
     */
    private boolean isExitFromPopup = false;
    private final VehicleNetwork networkType;
    private boolean isRestartApp = false;

    /**
     * Resolves the BECM network once; the same value goes to the comms helper and to the PID reads
     * in readPidValue.
     */
    public HVBevMainProcedureImpl(HighVoltageBattHealthprogrammingImpl impl) {
        this.impl = impl;
        networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECM_NODE_ADDRESS));
        hmi = new HmiInteraction(this.impl);
        newComms = new NewCommsInteraction(this.impl, hmi, networkType);
        readWriteOutput = new ReadWriteTxtOutputFile();
        hvBevVehicleHistory = new HVBevVehicleHistory(this.impl);
    }

    /**
     * Builds a result from the saved text file instead of live routines; with no file the returned
     * HVAllArrays is empty. Layout and cell limits still come from the configuration. An
     * IOException is only logged, so the caller may get a partly filled result.
     */
    public HVAllArrays runHVPreviousData() {
        LOG.info("Run Previous Data for HV Battery Health");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                "Fetching previous generated TVC to display HV Battery Health");
        VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
        Vin vin = vehicleData.getVehicle().getVin();
        ConfigureBevSettingsMML config = new ConfigureBevSettingsMML(vin.getVin(), impl.getModule(), this, "prev",
                impl);
        // Replaces the shared layout maps so they match the configuration of this vehicle.
        moduleAndNumCells = config.retrieveOrganization();
        thermistor = config.retrieveThermistorOrganization();
        //set max and min
        maxVoltage = config.getMaxCell();
        minVoltage = config.getMinCell();
        HVAllArrays hvAllArraysPrev = new HVAllArrays();
        HVAllArraysHelper hvAllArraysHelperPrev = new HVAllArraysHelper();
        ChecksumLogic checksumPrev = new ChecksumLogic(impl);
        File filePath = readWriteOutput.checkIfFileExists();
        if (filePath != null) {
            LOG.info("Read from txt file");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read from file to display ");
            try {
                readWriteOutput.readContentScan(filePath);
                List<Integer> allCellVoltagesPrev = readWriteOutput.getAllCellVoltages();
                List<ModuleData> listArrayDataPrev = readWriteOutput.getListArrayData();
                // Sorted ascending in place before it is passed to the checksum setup, whose
                // object also supplies the median read below.
                Collections.sort(allCellVoltagesPrev);
                String xmbChecksum = checksumPrev.calculateCheckSumSetup(allCellVoltagesPrev);

                //get min, max, cap graph
                ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayDataPrev);
                List<AncillaryDidCollection> didCollect = new ArrayList<>();
                AncillaryDidCollection eCapDegree = new AncillaryDidCollection();
                AncillaryDidCollection eBatState = new AncillaryDidCollection();
                AncillaryDidCollection eCellMedianVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMinVolt = new AncillaryDidCollection();
                AncillaryDidCollection eExeThresh = new AncillaryDidCollection();
                AncillaryDidCollection eExeVoltThresh = new AncillaryDidCollection();
                //median, min, allowable
                double medianVoltage = Math.round(checksumPrev.getMedianVoltage() * 1000.0) / 1000.0;
                // Uses the first string of the MML parameter; an empty string throws
                // MmlServiceException, handled below with a popup and a stop.
                double allowableDegradationMML = getMmlAllowableDegradation(config.stringArrayMML("BECM_Batt_MinTR_FromAvg")[0]);

                //add DIDS with parameters
                eCapDegree.setDidName(Translator.getMessage("batt.health.battery.capacity"));
                // Capacity and state are read from the BECM now, not from the file, so they
                // reflect the vehicle at this moment; a failed read gives 0.
                eCapDegree.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_CAPACITY_DID_ADDRESS));
                eCapDegree.setUnit("Ah");
                eBatState.setDidName(Translator.getMessage("batt.health.state"));
                eBatState.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_BATTERY_STATE_DID_ADDRESS));
                eBatState.setUnit("%");
                eCellMedianVolt.setDidName(Translator.getMessage("batt.health.median"));
                eCellMedianVolt.setDidValue(Math.round(checksumPrev.getMedianVoltage() * 1000.0) / 1000.0);
                eCellMedianVolt.setUnit("V");
                // For the MML limit entries and the threshold entries the name carries what
                // ValidateCellCapacities returns and the value is fixed at 0; only the
                // minimum-in-pack entry also carries a value.
                eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
                eMinMMLVolt.setDidValue(0);
                eMinMMLVolt.setUnit("");
                eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
                eMaxMMLVolt.setDidValue(0);
                eMaxMMLVolt.setUnit("");
                eExeThresh.setDidName(checkBattCell.getExceedingThresholdCells());
                eExeThresh.setDidValue(0);
                eExeThresh.setUnit("");
                eMinVolt.setDidName(checkBattCell.calculateMinVoltageInPack(medianVoltage, allowableDegradationMML));
                eMinVolt.setDidValue(checkBattCell.getMinVolFromPack());
                eMinVolt.setUnit("");
                eExeVoltThresh.setDidName(checkBattCell.getCellsVoltageExceedingThreshold());
                eExeVoltThresh.setDidValue(0);
                eExeVoltThresh.setUnit("");

                //add DIDS to array
                didCollect.add(eCapDegree);
                didCollect.add(eBatState);
                didCollect.add(eCellMedianVolt);
                didCollect.add(eMinMMLVolt);
                didCollect.add(eMaxMMLVolt);
                didCollect.add(eMinVolt);
                didCollect.add(eExeThresh);
                didCollect.add(eExeVoltThresh);
                hvAllArraysPrev.setDidCollect(didCollect);

                hvAllArraysPrev.setNumRows(config.retrieveNumOfRows());
                hvAllArraysPrev.setNumOfModules(config.retrieveModulesPerRow());
                // The date comes from the file, so the result reports when the saved run was made.
                hvAllArraysPrev.setPreviousDate(readWriteOutput.getPreviousDate());
                hvAllArraysPrev.setCombinedTests(listArrayDataPrev);
                hvAllArraysHelperPrev.setChecksum(xmbChecksum);
                hvAllArraysHelperPrev.setMaxCellVoltage(maxVoltage);
                hvAllArraysHelperPrev.setMinCellVoltage(minVoltage);
                hvAllArraysPrev.setAllArraysHelper(hvAllArraysHelperPrev);
                // Stored on readWriteOutput so callers of getReadWriteOutput can reach the loaded
                // result.
                readWriteOutput.setHvAllArrays(hvAllArraysPrev);

            } catch (MmlServiceException e) {
                LOG.error("MML Parameter BECM_Batt_MinTR_FromAvg returned null.", e);
                SimplePopupRunnable.showPopup(Translator.getMessage("fdt.dataIssue"), new String[]{Translator.getMessage("data.missing")}, "fdt.ok", true);
                    // The application is stopped but the method does not return early; the partly
                    // filled result is still returned.
                    impl.getComplexToolApplication().stopApplication();
            } catch (IOException e) {
                LOG.error("fail to read", e);
            }
        }
        return hvAllArraysPrev;
    }

    /**
     * Full live run with no return value; results reach the user through ResultScreen, the vehicle
     * history and the output file. Each stage returns early on a failed key check, a failed baton,
     * or a stop or restart flag.
     */
    public void runProcedure() {
        LOG.info("Run Data for HV Battery Health");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Run Data for HV Battery Health");
        hmi.showBusyScreen("toolbox.running");

        // Nothing is done if the user leaves the key state prompt; koeoCheck has already stopped
        // the application.
        if (koeoCheck()) {
            VehicleData vehicleData = GetCurrentVehicle.getCurrentVehicle();
            Vin vin = vehicleData.getVehicle().getVin();
            ConfigureBevSettingsMML config = new ConfigureBevSettingsMML(vin.getVin(), impl.getModule(), this, "normal",
                    impl);
            moduleAndNumCells = config.retrieveOrganization();
            thermistor = config.retrieveThermistorOrganization();
            //set max and min
            maxVoltage = config.getMaxCell();
            minVoltage = config.getMinCell();
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(
                    impl.getApplication().getProcUid());
            // checkBatonLockFree returns true when the baton could not be acquired, so the run
            // ends here before any vehicle traffic.
            boolean isBatonLockFree = checkBatonLockFree(applicationBatonListener);
            if(isBatonLockFree) {
                return;
            }
            // Reads every module; failures end with isExitFromPopup or isRestartApp set rather
            // than with an exception.
            establishComms(config, applicationBatonListener);
            // Stop takes priority over restart when both flags are set.
            if (isExitFromPopup) {
                impl.stopApp();
                return;
            } else if (isRestartApp) {
                impl.restartApp();
                return;
            }
            // Comms are closed before the result is built; the capacity and state PIDs below go
            // through ServiceProcessor instead of newComms.
            disconnectComms();

            //get tests and output from each one, add to all arrays, run all tests with Min and Max
            HVAllArrays hvAllArrays = new HVAllArrays();
            HVAllArraysHelper hvAllArraysHelper = new HVAllArraysHelper();

            ChecksumLogic checksum = new ChecksumLogic(impl);
            // Sorted ascending in place before the checksum setup, whose object also provides the
            // median used below.
            Collections.sort(allCellVoltages);
            String xmbChecksum = checksum.calculateCheckSumSetup(allCellVoltages);

            try {
                //get min, max, cap graph
                ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayData);
                // Same three-decimal median rounding and the same eight entries as
                // runHVPreviousData.
                List<AncillaryDidCollection> didCollect = new ArrayList<>();
                AncillaryDidCollection eCapDegree = new AncillaryDidCollection();
                AncillaryDidCollection eBatState = new AncillaryDidCollection();
                AncillaryDidCollection eCellMedianVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();
                AncillaryDidCollection eMinVolt = new AncillaryDidCollection();
                AncillaryDidCollection eExeThresh = new AncillaryDidCollection();
                AncillaryDidCollection eExeVoltThresh = new AncillaryDidCollection();
                //median, min, allowable
                double medianVoltage = Math.round(checksum.getMedianVoltage() * 1000.0) / 1000.0;
                double allowableDegradationMML = getMmlAllowableDegradation(
                        config.stringArrayMML("BECM_Batt_MinTR_FromAvg")[0]);

                //add DIDS with parameters
                eCapDegree.setDidName(Translator.getMessage("batt.health.battery.capacity"));
                eCapDegree.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_CAPACITY_DID_ADDRESS));
                eCapDegree.setUnit("Ah");
                eBatState.setDidName(Translator.getMessage("batt.health.state"));
                eBatState.setDidValue(readPidValue(BECM_NODE_ADDRESS, BECM_BATTERY_STATE_DID_ADDRESS));
                eBatState.setUnit("%");
                eCellMedianVolt.setDidName(Translator.getMessage("batt.health.median"));
                eCellMedianVolt.setDidValue(Math.round(checksum.getMedianVoltage() * 1000.0) / 1000.0);
                eCellMedianVolt.setUnit("V");
                eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
                eMinMMLVolt.setDidValue(0);
                eMinMMLVolt.setUnit("");
                eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
                eMaxMMLVolt.setDidValue(0);
                eMaxMMLVolt.setUnit("");
                eExeThresh.setDidName(checkBattCell.getExceedingThresholdCells());
                eExeThresh.setDidValue(0);
                eExeThresh.setUnit("");
                eMinVolt.setDidName(checkBattCell.calculateMinVoltageInPack(medianVoltage, allowableDegradationMML));
                eMinVolt.setDidValue(checkBattCell.getMinVolFromPack());
                eMinVolt.setUnit("");
                eExeVoltThresh.setDidName(checkBattCell.getCellsVoltageExceedingThreshold());
                eExeVoltThresh.setDidValue(0);
                eExeVoltThresh.setUnit("");

                //add DIDS to array
                didCollect.add(eCapDegree);
                didCollect.add(eBatState);
                didCollect.add(eCellMedianVolt);
                didCollect.add(eMinMMLVolt);
                didCollect.add(eMaxMMLVolt);
                didCollect.add(eMinVolt);
                didCollect.add(eExeThresh);
                didCollect.add(eExeVoltThresh);
                hvAllArrays.setDidCollect(didCollect);

                hvAllArrays.setNumRows(config.retrieveNumOfRows());
                hvAllArrays.setNumOfModules(config.retrieveModulesPerRow());
                hvAllArrays.setCombinedTests(listArrayData);
                hvAllArraysHelper.setChecksum(xmbChecksum);
                hvAllArraysHelper.setMaxCellVoltage(maxVoltage);
                hvAllArraysHelper.setMinCellVoltage(minVoltage);

                hvAllArrays.setAllArraysHelper(hvAllArraysHelper);
                Date date = new Date();
                // Two-digit month and day, four-digit year, then 24-hour time after a double
                // colon.
                String today = new SimpleDateFormat("MM/dd/yyyy::HH:mm:ss").format(date);
                hvAllArrays.setPreviousDate(today);
                LOG.info("Write Vehicle History");
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Write Vehicle History");
                // The vehicle history also receives the module-to-cell-count map.
                hvBevVehicleHistory.writeVHHevAnalysis(hvAllArrays, moduleAndNumCells);

                // Set during cell reading when any voltage lay outside the configured limits; only
                // then is the error report written.
                if (writeToErrorReport) {
                    ErrorReport error = new ErrorReport(impl);
                    error.writeErrorReport(hvAllArrays);
                }
                // Skipped on a fake connection, so simulated values are not written to the text
                // file.
                if (!Common.checkFakeConnection()) {
                    readWriteOutput.setHvAllArrays(hvAllArrays);
                    readWriteOutput.setNumCells(numCells);
                    readWriteOutput.writeTxtLoaleFile();
                }
                ResultScreen results = new ResultScreen(impl, hvAllArrays);
                results.showScreen();
                // Blocks until the result screen's thread finishes before runProcedure returns.
                results.waitForThread();
            } catch (MmlServiceException e) {
                LOG.error("MML Parameter BECM_Batt_MinTR_FromAvg returned null.", e);
                SimplePopupRunnable.showPopup(Translator.getMessage("fdt.dataIssue"), new String[]{Translator.getMessage("data.missing")}, "fdt.ok", true);
                impl.getComplexToolApplication().stopApplication();
            }
        }
    }

    /**
     * Tries to take the application baton, passing false. When acquireApplicationBaton fails, the
     * listener is marked lock free and true is returned, which makes runProcedure stop; when it
     * succeeds, the listener is marked not lock free and false is returned.
     */
    private boolean checkBatonLockFree(ToolApplicationBatonListener applicationBatonListener) {
        boolean batonLockFree = false;
        //Baton
        if (!BatonManager.acquireApplicationBaton(impl.getApplication(), false, applicationBatonListener)) {
            applicationBatonListener.setLockFreeStatus(true);
            batonLockFree = true;
        } else {
            LOG.info("Baton is locked");
            applicationBatonListener.setLockFreeStatus(false);
        } return batonLockFree;
    }

    /**
     * Turns any exception from the module reads into a stop request instead of letting it escape
     * runProcedure. The finally block closes the busy screen when hmi is still set and marks the
     * baton listener lock free, whether or not the reads succeeded.
     */
    private void establishComms(ConfigureBevSettingsMML config,
            ToolApplicationBatonListener applicationBatonListener) {
        // Module order follows the insertion order of moduleAndNumCells.
        Set<Integer> modules = moduleAndNumCells.keySet();
        try {
            establishCommsAndReadSetData(config, modules);
        } catch (Exception e) {
            LOG.error("Exception while establish comms and read set data", e);
            isExitFromPopup = true;
        } finally {
            LOG.info("Baton is unlocked");
            if(hmi != null) {
                hmi.closeBusyScreen();
            }
            applicationBatonListener.setLockFreeStatus(true);
        }
    }

    /**
     * Checks the key state again, guards the device connection, connects and reads a DID, then
     * reads each module. On a fake connection the vehicle steps are skipped and simulated values
     * are produced. If the user leaves the key prompt, no module is read and no flag is set, so
     * runProcedure continues with whatever was collected.
     */
    private void establishCommsAndReadSetData(ConfigureBevSettingsMML config, Set<Integer> modules) {
        hmi.showBusyScreen("toolbox.running");
        if (koeoCheck()) {
            if (!Common.checkFakeConnection()) {
                try {
                    // A CANCEL answer stops the run; any exception from this check is only logged
                    // and the run goes on to connect.
                    if (impl.getComplexToolApplication().getDeviceConnection() == DeviceHandlingResponse.CANCEL) {
                        LOG.info("No Device Protection");
                        isExitFromPopup = true;
                        return;
                    }
                } catch (Exception ex) {
                    LOG.error("No Device Connected Exception", ex);
                }
                newComms.connectComms();
                // Reads DID 0x4841 once after connecting; no result is kept here and a comms
                // failure is only logged.
                readDidTwentytwo();
            }
            // The total must be set before readSetDataForModules, since getStartingPoint uses it
            // to place each module's cells.
            numCells = config.returnTotalNumOfCells();
            readSetDataForModules(config, modules);
            if (isExitFromPopup || isRestartApp) {
                return;
            }
        }
        hmi.closeBusyScreen();
    }

    private void readDidTwentytwo() {
        try {
            newComms.didReadTwentyTwo(BECM_NODE_ADDRESS, 0x4841, 1000.0, 2);
        } catch (VehicleCommsException e) {
            LOG.error("Fail to read DID", e);
        }
    }

    /**
     * The counter is 1-based for the progress text, e.g. "3/12" while reading the third of twelve
     * modules, and advances only when no flag was set.
     */
    private void readSetDataForModules(ConfigureBevSettingsMML config, Set<Integer> modules) {
        int i = 1;
        for (Integer module : modules) {
            hmi.updateBusyScreen(i + "/" + config.totalNumOfModules());
            // The last argument is the total cell field; this module's own cell count comes from
            // the map.
            readSetData(module, moduleAndNumCells.get(module), config.totalNumOfModules(), numCells);
            if (isExitFromPopup || isRestartApp) {
                return;
            } else {
                i++;
            }
        }
    }
    public void disconnectComms() {
        // Skipped on a fake connection, matching the connect calls that are skipped there too.
        if (!Common.checkFakeConnection()) {
            newComms.disconnectComms();
        }
    }

    /**
     * Shows the raw reply text with a support message. With isRestart the busy screen is closed
     * and isRestartApp is set; callers check the flag and return, and runProcedure then calls
     * impl.restartApp.
     */
    private void showNegResponsePopup(VehicleMessage vehicleMessage, boolean isRestart) {
        LOG.info("Vehicle returned negative response");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                "High Voltage Batt Health : Vehicle returned negative response");
        SimplePopupRunnable.showPopup(Translator.getMessage("negative.response"),
                new String[]{vehicleMessage.getDataAsString(), Translator.getMessage("contact.support")}, "fdt.ok",
                true);
        if (isRestart) {
            hmi.closeBusyScreen();
            LOG.info("Restarting app");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "High Voltage Batt Health : Restarting app");
            isRestartApp = true;
        }
    }

    /**
     * Used for a negative 0x405A reply; shows a fixed message and sets the exit flag on the
     * procedure returned by impl.getBevProcedure() rather than directly on this instance.
     */
    private void showNegResponse405APopup() {
        LOG.info("Vehicle returned negative response");
        String[] message = {Translator.getMessage("batt.health.negative.response.msg")};

        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                "High Voltage Batt Health : Vehicle returned negative response");
        SimplePopupRunnable.showPopup(Translator.getMessage("negative.response"), message, "fdt.ok", true);
        impl.getBevProcedure().setExitFromPopup(true);
    }

    /**
     * Sends routine control to the BECM. An empty reply list, when no stop is already requested,
     * is recorded as a no-response application error and passed to the retry path. The returned
     * list can still be empty when the user chooses to stop.
     */
    private List<VehicleMessage> handleRoutineThirtyOne(int routineAddress, List<Integer> routineValue) {
        List<VehicleMessage> vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, routineAddress, routineValue,
                false, false);
        if (vehicleResponse.size() == 0) {
            if (!isExitFromPopup) {
                Exception e = new Exception("No Response from service 31 ");
                AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(), "Vehicle No Response for routine31 for "
                        + Integer.toHexString(routineAddress), e);
                AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR,
                        Severity.MEDIUM, ApplicationStateSubtype.VEHICLE_NO_RESPONSE);
                vehicleResponse = handleRetryForNoResponse(routineAddress, routineValue);
            }
        }
        return vehicleResponse;
    }

    /**
     * Retries only with the key on; otherwise it sets isExitFromPopup and returns an empty list.
     * One more attempt is made, and if that is empty too the user chooses exit or retry. A true
     * popup result logs a retry and recurses, so repeated retries nest calls; the other answer
     * stops the application and sets isExitFromPopup.
     */
    private List<VehicleMessage> handleRetryForNoResponse(int routineAddress, List<Integer> routineValue) {
        List<VehicleMessage> vehicleResponse = new ArrayList<>();
        if (koeoCheck()) {
            LOG.info("Key State from Vehicle is ON, retrying routine31 call with routine address "
                    + Integer.toHexString(routineAddress));
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                    "High Voltage Batt Health : Key State from Vehicle is ON, retrying routine31 call with routine address "
                            + Integer.toHexString(routineAddress));
            vehicleResponse = newComms.routineThirtyOne(BECM_NODE_ADDRESS, routineAddress, routineValue, false, false);
            if (vehicleResponse.size() == 0) {
                if  (SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"),
                        new String[] { Translator.getMessage("fdt.comms.error.check.vehicle.cable.message") }, "fdt.exit",
                        "fdt.retry", true)) {
                    LOG.info("User wants to retry routine31 call");
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                            "High Voltage Batt Health : User wants to retry routine31 call");
                    vehicleResponse = handleRetryForNoResponse(routineAddress, routineValue);
                } else {
                    LOG.info("User exited NoResponseRetry popup");
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                            "High Voltage Batt Health : User exited NoResponseRetry popup");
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
     * Checks that the ignition state is on (KOEO), prompting the user until it is or they exit
     */
    private boolean koeoCheck() {

        // Each call, including each retry after the popup, turns on data-neutral support and
        // builds a new KeyStateManager; retries recurse, so many retries nest calls.
        impl.useDataNeutralSupport(true);
        KeyStateManager ksm = new KeyStateManager(impl);

        if (getIgnitionStatus()) {
            return true;
        }
        // Declining the popup both stops the application and returns false, so callers only need
        // to return.
        if (ksm.showKeyStatePopup("KOEO")) {
            return koeoCheck();
        } else {
            LOG.info("User exited keystate popup");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(),
                    "High Voltage Batt Health : User exited keystate popup");
            impl.getComplexToolApplication().stopApplication();
        }
        return false;
    }

    private boolean getIgnitionStatus() {
        // Only ON counts as key on. NO_RESPONSE, OFF and any other state fall through to false,
        // and NEGATIVE_RESPONSE returns false directly.
        IgnitionState ignitionStatus = impl.readIgnitionPid(0);
        switch (ignitionStatus) {
        case NO_RESPONSE:
            LOG.info("Key off state achieved");
            break;

        case NEGATIVE_RESPONSE:
            LOG.info("Negative response  for 0xA45F");
            return false;

        case ON:
            LOG.info("KeyOn state achieved");
            return true;

        case OFF:
            LOG.info("Key off state achieved ");
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Reads one module and appends its ModuleData to listArrayData. Cells are read first, then
     * thermistors when the module has any; nothing is appended after a stop or a cell-phase
     * restart. The parameter numCells shadows the field and is this module's count, while
     * totalCells carries the field's total.
     */
    private void readSetData(int moduleNum, int numCells, int totalModules, int totalCells) {
        // service31
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read and set data for Routines 4038, 403A, 405A ");
        ModuleData moduleData = new ModuleData();
        List<IndvModuleCellData> listArrayCells = new ArrayList<>();
        List<ThermistorData> thermistorDataList = new ArrayList<>();
        // Connects again for each module on a real connection.
        if (!Common.checkFakeConnection()) {
            newComms.connectComms();
        }

        handleRoutineThirtyOneCallPerModule(numCells, totalCells, moduleNum, totalModules, listArrayCells);
        if (isExitFromPopup || isRestartApp) {
            return;
        }

        //if thermistor number on this module = true
        if (thermistor.get(moduleNum) != null) {
            handleRoutineThirtyOneCallTo0x403A(moduleNum, thermistorDataList);
        }
        // Only the stop flag is checked here, because the 0x403A path shows its negative-reply
        // popup without requesting a restart.
        if (isExitFromPopup) {
            return;
        }

        //created individual module with same values, put into Array
        moduleData.setThermistorData(thermistorDataList);
        moduleData.setModuleCell(listArrayCells);
        moduleData.setArrayNumber(moduleNum);
        listArrayData.add(moduleData);
    }

    /**
     * Reads each thermistor of the module with routine 0x403A and appends one ThermistorData per
     * thermistor number. The temperature is raw/100 − 50, rounded to three decimals: raw 0x1770 is
     * 6000, giving 60.0 − 50 = 10.0.
     */
    private void handleRoutineThirtyOneCallTo0x403A(int moduleNum, List<ThermistorData> thermistorDataList) {
        double thermValue;
        if(isExitFromPopup){
            return;
        }
        thermValue = 0.0;
        List<Integer> thermNumList = thermistor.get(moduleNum);
        for (Integer thermNum : thermNumList) {
            // Simulated values when running on a fake connection
            if (Common.checkFakeConnection()) {
                // Simulated temperature is 10.1 plus the module number, e.g. 13.1 for module 3,
                // the same for every thermistor on that module.
                thermValue = 10.1 + moduleNum;
                ThermistorData thermistorData = new ThermistorData(thermNum, thermValue);
                thermistorDataList.add(thermistorData);
            } else {
                LOG.info("Therm at position: " + moduleNum + " and Therm#: " + thermistor.get(moduleNum));

                List<Integer> routineValue = new ArrayList<>();
                // Single-element argument list holding the thermistor number.
                routineValue.add(0);
                routineValue.set(0, thermNum);

                List<VehicleMessage> vehicleResponseTherm = handleRoutineThirtyOne(0x403A, routineValue); // Module Temp
                if (isExitFromPopup) {
                    return;
                }
                // If several replies come back for one thermistor, the last one sets the value.
                for (VehicleMessage vh : vehicleResponseTherm) {
                    if (vh.isNegativeResponse()) {
                        handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "403A", vh);
                        // A negative reply is logged and shown but is not a stop; convertValue
                        // returns 0.0 unless the reply's code is success, so the thermistor is
                        // then stored with 0.0.
                        showNegResponsePopup(vh, false);
                    }
                    thermValue = Math.round(convertValue(vh, 1.0, 100.0, 50.0) * 1000.0) / 1000.0;
                }

                ThermistorData thermistorData = new ThermistorData(thermNum, thermValue);
                thermistorDataList.add(thermistorData);
            }
        }
    }

    /**
     * Reads every cell of one module by its pack-wide index. Each cell needs the 0x4038 voltage
     * and then the 0x405A capacity; a stop, or a restart after the voltage read, returns at once
     * and leaves the module's list partial.
     */
    private void handleRoutineThirtyOneCallPerModule(int numCells, int totalCells, int moduleNum, int totalModules,
            List<IndvModuleCellData> listArrayCells) {
        // Cell indexes run from startingPoint to startingPoint + numCells − 1.
        int startingPoint = getStartingPoint(totalCells, moduleNum, totalModules);
        for (int i = startingPoint; i < startingPoint + numCells; i++) {
            // Simulated values when running on a fake connection
            if (Common.checkFakeConnection()) {
                setListArrayCells(i, moduleNum, listArrayCells);
            } else {
                List<Integer> routineValue = new ArrayList<>();
                routineValue.add(0);
                // The routine argument is the pack-wide cell index.
                routineValue.set(0, i);
                handleRoutineThirtyOneFor4038(routineValue);
                if (isExitFromPopup || isRestartApp) {
                    return;
                }
                handleRoutineThirtyOneFor405A(routineValue);
                if(isExitFromPopup){
                    return;
                }
                IndvModuleCellData indvArrayData = new IndvModuleCellData(i, cellVoltageValue, capacityValue);
                // Stored as whole millivolts with rounding: 3.6006 V becomes 3600.6, rounded to
                // 3601.
                allCellVoltages.add((int) Math.round(cellVoltageValue * 1000.0));
                listArrayCells.add(indvArrayData);
            }
        }
    }

    private void calculateCellVoltageValue(VehicleMessage vh) {
        // Voltage is the raw reply value divided by 1000 with no offset, so raw 0x0E10 (3600)
        // gives 3.6 V.
        cellVoltageValue = convertValue(vh, 1.0, 1000.0, 0.0);

        // if any cells are outside min and max flag for prod report
        if (cellVoltageValue > maxVoltage || cellVoltageValue < minVoltage) {
            writeToErrorReport = true;
        }
    }

    /**
     * Simulated cell: voltage 3.4 + moduleNum/12, about 3.9 V for module 6, kept in millivolts by
     * truncation rather than the rounding used for real readings. Capacity is moduleNum + 200.11,
     * replaced by 100 above 212, so module 11 gives 211.11 and module 12 gives 100.
     */
    private void setListArrayCells(int i, int moduleNum, List<IndvModuleCellData> listArrayCells) {
        double voltValue = (3.4 + (double) moduleNum / 12);
        allCellVoltages.add((int) (voltValue * 1000.0));
        double simVolt = Math.round(voltValue * 1000.0) / 1000.0;
        double simCap = moduleNum + 200.11;
        if (simCap > 212) {
            simCap = 100;
        }

        IndvModuleCellData indvArrayData = new IndvModuleCellData(i, simVolt, simCap);
        listArrayCells.add(indvArrayData);
    }

    /**
     * Finds a module's first pack-wide cell index, with module keys 1..N in order, totalModules
     * equal to N and cells numbered 1..totalCells across them. Start at the last module's first
     * cell, totalCells − count(N) + 1, then subtract the counts of modules moduleNum through N −
     * 1. With three modules of 10 cells: module 3 gives 21, module 1 gives 21 − 10 − 10 = 1. A
     * missing key unboxes null and throws NullPointerException.
     */
    private int getStartingPoint(int totalCells, int moduleNum, int totalModules) {
        int startingPoint = totalCells - moduleAndNumCells.get(moduleAndNumCells.size()) + 1;
        for (int iterator = moduleNum; iterator < totalModules; iterator++) {
            startingPoint -= moduleAndNumCells.get(iterator);
        }
        return startingPoint;
    }

    /**
     * Reads one cell's voltage. A negative reply is logged, shown with a restart request, and ends
     * the handler so isRestartApp stops the module loop. Otherwise each reply updates
     * cellVoltageValue and may set writeToErrorReport.
     */
    private void handleRoutineThirtyOneFor4038(List<Integer> routineValue) {

        List<VehicleMessage> vehicleResponse = handleRoutineThirtyOne(0x4038, routineValue); // Cell Voltage
        if (isExitFromPopup) {
            return;
        }
        for (VehicleMessage vh : vehicleResponse) {
            if (vh.isNegativeResponse()) {
                handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "4038", vh);
                showNegResponsePopup(vh, true);
                return;
            } else {
                calculateCellVoltageValue(vh);
            }
        }
    }

    /**
     * Reads one cell's capacity as raw/10, e.g. raw 0x07D0 (2000) gives 200.0. A negative reply
     * shows the fixed message and requests a stop rather than a restart.
     */
    private void handleRoutineThirtyOneFor405A(List<Integer> routineValue) {
        List<VehicleMessage> vehicleResponseCapacity = handleRoutineThirtyOne(0x405A, routineValue); // Cell Capacity
        if (isExitFromPopup) {
            return;
        }
        for (VehicleMessage vh : vehicleResponseCapacity) {
            if (vh.isNegativeResponse()) {
                handleAuthorLogAndEvents(BECM_NODE_ADDRESS, 31, "405A", vh);
                showNegResponse405APopup();
                return;
            } else {
                capacityValue = (convertValue(vh, 1.0, 10.0, 0.0) * 100.0) / 100;
            }
        }
    }

    /**
     * Takes the two characters at positions 18 and 19 of the reply text as the NRC and records it
     * in the vehicle history, the author log and the application error store. Shorter reply text
     * throws StringIndexOutOfBoundsException.
     */
    private void handleAuthorLogAndEvents(int moduleAddress, int serviceNumber, String routine, VehicleMessage vh) {
        String nrc = vh.getDataAsString().substring(18, 20);
        hvBevVehicleHistory.writeVHHEVVehNegResponseAnalysis(serviceNumber,
                "Negative Response from service " + serviceNumber + " for routine " + routine, nrc, moduleAddress);
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Vehicle Negative Response for Service " + serviceNumber
                + ", " + routine + " Routine And NRC Code is:" + nrc);
        Exception e = new Exception("Negative Response from service " + serviceNumber + " for routine " + routine);
        AuthorLogUtil.createAuthorErrorLogSnapshot(impl.getApplication(),
                "Negative Response from service  " + serviceNumber + " for Routine " + routine, e);
        AuthorLogUtil.storeApplicationError(impl.getApplication(), e, ApplicationState.APP_ERROR, Severity.MEDIUM,
                ApplicationStateSubtype.VEHICLE_NEGATIVE_RESPONSE);
    }

    /**
     * Decodes a positive routine reply. The text must split into exactly 11 space-separated
     * tokens; tokens 9 and 10 are joined as one hex number, divided by denominator and reduced by
     * offset. Any other token count, or a non-success code, gives 0.0. Example: tokens "0E" and
     * "10" give 0x0E10 = 3600, so 3600/1000 − 0 = 3.6.
     */
    private double convertValue(VehicleMessage vh, double numerator, double denominator, double offset) {
        double convertedValue;
        if (vh.getNegativeResponseCode().equals(NegativeResponseCode.success)) {
            String[] arrayList = vh.getDataAsString().split(" ");
            if (arrayList.length == 11) {
                convertedValue = (Integer.decode("0x" + arrayList[9] + arrayList[10]) / denominator) - offset;
            } else {
                convertedValue = 0.0;
            }
        } else {
            convertedValue = 0.0;
        }
        return convertedValue;
    }

    /**
     * Builds a receiver around the PreviousRun, stores it in updateChecksum and registers it under
     * the HVUpdateChecksumCommandReceiver class key; nothing is registered when no command invoker
     * is available.
     */
    public void registerChecksumCommandReceiver(PreviousRun previous) {
        LOG.debug("Register checksumReceiver...");
        updateChecksum = new HVUpdateChecksumCommandReceived(previous);
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.registerReceiver(HVUpdateChecksumCommandReceiver.class, updateChecksum);
        }
    }

    /**
     * Removes the receiver registered under that class key; does nothing without an invoker.
     */
    public void unregisterChecksumCommandReceiver() {
        CommandInvoker commandInvoker = CommandHelper.getCommandInvoker();
        if (commandInvoker != null) {
            commandInvoker.deregisterReceiver(HVUpdateChecksumCommandReceiver.class);
        }
    }

    public ReadWriteTxtOutputFile getReadWriteOutput() {
        return readWriteOutput;
    }

    /**
     * Reads routine 0x4038 for cell 0x60 to tell the battery pack generation.
     *
     * @return "CX482" on a negative response, "V710" otherwise, empty if there was no response
     */
    public String getBatteryPackGenNum() {
        // Opens and closes its own connection around the single routine call; with several replies
        // the last one decides the result.
        newComms.connectComms();
        String genNum = "";
        List<Integer> routineValue = new ArrayList<>();
        routineValue.add(0);
        routineValue.set(0, 0x60);
        List<VehicleMessage> vehicleResponse = handleRoutineThirtyOne(0x4038, routineValue);
        for (VehicleMessage vh : vehicleResponse) {
            if (vh.isNegativeResponse()) {
                genNum = "CX482";
            } else {
                genNum = "V710";
            }
        }
        newComms.disconnectComms();
        return genNum;
    }

    /**
     * Drops helper references and resets the stop and restart flags for teardown; methods that use
     * the nulled helpers throw NullPointerException after this call.
     */
    public void clearObjects() {
        impl.setHookupHelper(null);
        newComms = null;
        hmi = null;
        // The output object's data is cleared before the reference is dropped, so any other holder
        // of that object also sees empty data.
        readWriteOutput.setListArrayData(null);
        readWriteOutput.setHvAllArrays(null);
        readWriteOutput = null;
        hvBevVehicleHistory = null;
        isExitFromPopup = false;
        isRestartApp = false;
    }

    /**
     * Gives a run fresh collections so it does not append to earlier results; the voltage limits,
     * numCells, writeToErrorReport and the flags are left unchanged.
     */
    public void initializeVariables() {
        listArrayData = new ArrayList<>();
        moduleAndNumCells = new LinkedHashMap<>();
        thermistor = new LinkedHashMap<>();
        allCellVoltages = new ArrayList<>();
        allModuleTargetVolages = new HashMap<>();
    }

    /**
     * Lets other code request a stop; the read loops check the flag after each routine call.
     */
    public void setExitFromPopup(boolean exitFromPopup) {
        isExitFromPopup = exitFromPopup;
    }

    /**
     * Reads one PID through ServiceProcessor rather than newComms and returns its converted value
     * as a double. The last entry's value wins. A requestOutOfRange NRC, a comms error or
     * unparseable text is logged and leaves 0, or an earlier entry's value.
     */
    private double readPidValue(int nodeAddress, int nPIDAddr) {
        double convertedValue = 0;
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read Pid Value for " + Formatters.hex4uc(nPIDAddr));
        try {
            ServiceProcessor selfTestServ = ServiceHelper.getService(ServiceProcessor.class);
            ReadMultiplePIDsInput readMultiplePIDsInput = new ReadMultiplePIDsInput(false);
            readMultiplePIDsInput.addReadPIDInputData(networkType, SpecificationCategory.GGDS, nodeAddress, nPIDAddr);
            selfTestServ.readPIDByIdentifier(readMultiplePIDsInput);
            List<DSPReadPIDData> readPIDData = selfTestServ.getReadPIDData();
            for (DSPReadPIDData readPID : readPIDData) {
                // Only this NRC name counts as a failure; entries with other NRCs still have their
                // converted value parsed.
                if (readPID.getNRC() != null && readPID.getNRC().name().equals("requestOutOfRange")) {
                    throw new NegativeResponsesException(Formatters.hex4uc(nodeAddress) + ", " + Formatters.hex4uc(nPIDAddr)
                            + ": NegativeResponseException: NRC: " + readPID.getNRC(), null);
                }
                LOG.info("The converted value is " + readPID.getConvertedValue());
                convertedValue = Double.parseDouble(readPID.getConvertedValue());
            }
        } catch (NegativeResponsesException | VehicleCommsException | NumberFormatException e) {
            LOG.error("get DID value failed", e);
        }
        return convertedValue;
    }

    /**
     * An empty string throws MmlServiceException, which both callers turn into a popup and a stop;
     * non-numeric text throws NumberFormatException, which those callers do not catch.
     */
    private double getMmlAllowableDegradation(String mmlParam) throws MmlServiceException {
        if (mmlParam.isEmpty()) {
            throw new MmlServiceException("MML Allowable Degradation Null");
        } else {
            LOG.debug("Allowable degradation obtained from MML: " + mmlParam);
            return Double.parseDouble(mmlParam);
        }
    }

    public HighVoltageBattHealthprogrammingImpl getImpl() {
        return impl;
    }

}
