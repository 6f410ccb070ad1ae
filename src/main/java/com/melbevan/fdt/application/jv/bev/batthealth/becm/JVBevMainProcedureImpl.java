package com.melbevan.fdt.application.jv.bev.batthealth.becm;

import com.melbevan.dsp.domain.vehicle.comms.api.VehicleNetwork;
import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.jv.bev.batthealth.JVBevBattHealthImpl;
import com.melbevan.fdt.application.jv.bev.batthealth.template.HmiInteraction;
import com.melbevan.fdt.application.jv.bev.batthealth.template.HookupPopupScreen;
import com.melbevan.fdt.application.jv.bev.batthealth.template.JSONParserException;
import com.melbevan.fdt.application.jv.bev.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.application.jv.bev.batthealth.template.ResultScreen;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.JVBevAllArraysHelper;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ModuleData;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.device.DeviceHandlingResponse;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JVBevMainProcedureImpl contains the main steps to perform the procedure that
 * generates the battery pack analysis. This class can
 * be summarized to be the main access point to the procedure and
 * sequentially identifies subroutines to perform data retrieval/manipulation
 * specific to this procedure.
 *
 */
public class JVBevMainProcedureImpl {

    private static final Logger LOG = LoggerFactory.getLogger(JVBevMainProcedureImpl.class);

    private JVBevBattHealthImpl impl;
    private NewCommsInteraction newComms;
    private HmiInteraction hmi;
    private BevVehicleHistory bevVehicleHistory;

    private HookupPopupScreen hookupHelper;


    private final VehicleNetwork networkType;

	//DID lookups
    private Map<Integer, Integer> cellVoltageDidMap;
    private Map<Integer, Integer> thermistorToDidMap;

    //data objects
    private LinkedHashMap<Integer, Integer> moduleAndNumCells = new LinkedHashMap<>();
    private LinkedHashMap<Integer, List<Integer>> thermistor = new LinkedHashMap<>();

    private double maxVoltage, minVoltage;
    private int numCells;

    private List<Integer> allCellVoltages = new ArrayList<>();

    private LinkedHashMap<Integer, Integer> tier = new LinkedHashMap<>();
    
    private boolean isExitFromPopup = false;
    private boolean writeToErrorReport = false;

    //Object and variables
    private List<ModuleData> listArrayData = new ArrayList<>();
    private double cellVoltageValue;
    private double thermMedian;

    private static final int BECMA_NODE_ADDRESS = 0x17FC007B;
    private static final int STATE_OF_HEALTH_DID_ADDRESS = 0x50CE;
    private static final int IGNITION_STATUS_DID_ADDRESS = 0xF442;
    private static final double MIN_DID_VOLTAGE = 10500.0;

    /**
	 * Constructor. All procedure variables are initialized.
	 * 
	 * @param impl Object that reference the GUI element passed in.
	 */	
    public JVBevMainProcedureImpl(JVBevBattHealthImpl impl) {
        this.impl = impl;
        this.hmi = new HmiInteraction(this.impl);
        networkType = DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECMA_NODE_ADDRESS));
        bevVehicleHistory = new BevVehicleHistory(this.impl);
        this.newComms = new NewCommsInteraction(this.impl, bevVehicleHistory, networkType, hmi);
    }

    /**
     * Loads the settings and performs vehicle communications with modules as
     * necessary to complete the main primary check of analysis.
     *
     * @throws VehicleCommsException if a vehicle exception occurs.
     * @throws NegativeResponsesException if negative response occurs.
     * @throws NoResponseException if a timeout has occurred awaiting a
     * response.
     * @throws JSONParserException if there was any error parsing files
     */
    public void runPhase1Procedure() throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        LOG.info("JV Bev Batt Health Run Procedure");

        // Nothing runs unless the ignition check passes; a false result means the user already
        // exited and the application was stopped.
        if (koeoCheck()) {
            ConfigureBevSettingsMML configureBevSettingsMML = new ConfigureBevSettingsMML(impl);
            String vehicleLine = configureBevSettingsMML.getVehicleLine();
            
            //Get settings and initialize all variables
            ConfigureBevSettingsDids configDids = new ConfigureBevSettingsDids();
            ConfigureBevSettingsParameters config = new ConfigureBevSettingsParameters(this, impl, vehicleLine, newComms);
            cellVoltageDidMap = configDids.getCellVoltageDidMap();
            thermistorToDidMap = configDids.getThermistorToDidMap();
            listArrayData = new ArrayList<>();
            allCellVoltages = new ArrayList<>();
            writeToErrorReport = false;

            // moduleAndNumCells keys must run 1..N with no gaps, because readSetData looks modules
            // up by number and by map size.
            moduleAndNumCells = config.retrieveOrganization();
            thermistor = config.retrieveThermistorOrganization();
            tier = config.retrieveTierLevel();
            Set<Integer> modules = moduleAndNumCells.keySet();
            maxVoltage = config.getMaxCell();
            minVoltage = config.getMinCell();

            // The baton must be held before any vehicle traffic. If it cannot be taken, the
            // listener is left lock-free and the procedure ends without reading.
            ToolApplicationBatonListener applicationBatonListener = ToolApplicationBatonListener.getInstance(impl.getApplication().getProcUid());
            boolean lockBaton = BatonManager.acquireApplicationBaton(impl.getApplication(), false, applicationBatonListener);
            if (lockBaton) {
                LOG.info("Baton is locked");
                applicationBatonListener.setLockFreeStatus(false);
            } else {
                applicationBatonListener.setLockFreeStatus(true);
                return;
            }

            // Exceptions from reading are logged and rethrown, so the steps below never run on
            // partial data.
            try {
                establishCommsAndReadSetData(config, modules);
            } catch (Exception e) {
                LOG.error("Exception while calling establishCommsAndReadSetData", e);
                disconnectComms();
                throw e;
            } finally {
                LOG.info("Baton is unlocked");
                applicationBatonListener.setLockFreeStatus(true);
            }

            // When the user left a popup, no results are computed, written or shown.
            if (isExitFromPopup) {
                return;
            }

            disconnectComms();

            //Create objects and array collections
            JVBevAllArrays allArrays = new JVBevAllArrays();
            JVBevAllArraysHelper allArraysHelper = new JVBevAllArraysHelper();
            allArrays.setAllArraysHelper(allArraysHelper);
            ChecksumLogic checksum = new ChecksumLogic(allCellVoltages, impl);

            //Calculate checksums, median and threshold
            Collections.sort(allCellVoltages); 
            this.thermMedian = checksum.findMedianTherm(listArrayData);
            String xmbChecksum = checksum.calculateCheckSumSetup(allCellVoltages); 

            //Verify battery cell voltages against min max voltage
            ValidateCellCapacities checkBattCell = new ValidateCellCapacities(listArrayData);

            List<AncillaryDidCollection> didCollect = new ArrayList<>();

            AncillaryDidCollection eCellMedianVolt = new AncillaryDidCollection();
            AncillaryDidCollection eCellCapacity = new AncillaryDidCollection();
            AncillaryDidCollection eCellExceedThresh = new AncillaryDidCollection();
            AncillaryDidCollection eMinMMLVolt = new AncillaryDidCollection();
            AncillaryDidCollection eMaxMMLVolt = new AncillaryDidCollection();

            eCellMedianVolt.setDidName(Translator.getMessage("batt.health.median"));
            // Rounds to three decimals, e.g. 3.87654 -> 3876.54 -> 3877 -> 3.877 V.
            eCellMedianVolt.setDidValue(Math.round(checksum.getMedianVoltage() * 1000d) / 1000d);
            eCellMedianVolt.setUnit("V");
            eCellExceedThresh.setDidName(Translator.getMessage("batt.health.cell.threshold.msg"));
            // These rows carry their text in the name and unit; the value 0 is only a filler.
            eCellExceedThresh.setDidValue(0);
            eCellExceedThresh.setUnit(checksum.getCellsExceedingVoltageThreshold());
            eMinMMLVolt.setDidName(checkBattCell.calculateMinVoltageFromMML(minVoltage));
            eMinMMLVolt.setDidValue(0);
            eMinMMLVolt.setUnit("");
            eMaxMMLVolt.setDidName(checkBattCell.calculateMaxVoltageFromMML(maxVoltage));
            eMaxMMLVolt.setDidValue(0);
            eMaxMMLVolt.setUnit("");
            // Rows are added in display order: median, optional state of health, threshold count,
            // then min and max lists.
            didCollect.add(eCellMedianVolt);

            if (configureBevSettingsMML.showBatteryStateOfHealth()) {
                // The raw reading is in thousandths of a percent and is rounded to two decimals,
                // e.g. 95432 -> 95.432 -> 95.43 %.
                double stateOfHealth = newComms.readDid(BECMA_NODE_ADDRESS, STATE_OF_HEALTH_DID_ADDRESS) / 1000.0;
                eCellCapacity.setDidName(Translator.getMessage("batt.health.state.of.health"));
                eCellCapacity.setDidValue(Math.round(stateOfHealth * 100d) / 100d);
                eCellCapacity.setUnit("%");
                didCollect.add(eCellCapacity);
            }

            didCollect.add(eCellExceedThresh);
            didCollect.add(eMinMMLVolt);
            didCollect.add(eMaxMMLVolt);
            allArrays.setDidCollect(didCollect);

            //JVBevAllArrays general information
            allArrays.getAllArraysHelper().setChecksum(xmbChecksum);
            allArrays.setNumRows(config.retrieveNumOfRows());
            allArrays.setNumOfModules(config.retrieveModulesPerRow());
            allArrays.setCombinedTests(listArrayData);
            allArraysHelper.setMaxCellVoltage(maxVoltage);
            allArraysHelper.setMinCellVoltage(minVoltage);
            allArraysHelper.setBecmBattDisplayBevVersion(vehicleLine);
            allArrays.setAllArraysHelper(allArraysHelper);

            LOG.info("Write Vehicle History");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Write Vehicle History");

            bevVehicleHistory.writeVHHevAnalysis(allArrays, moduleAndNumCells);

            // Set by readCellVoltage when any real cell reading fell outside the min/max limits.
            if (writeToErrorReport) {
                ErrorReport error = new ErrorReport(impl);
                error.writeErrorReport(allArrays);
            }

            //Send JVBevAllArrays object to results page
            ResultScreen results = new ResultScreen(impl, allArrays);
            results.showScreen();
            results.waitForThread();
        }
    }

    /**
	 * Establishes vehicle communications then reads and sets the data for the
	 * hybrid/ev organization per the settings provided to the procedure.	 
	 * 
	 * @param config ConfigureBevSettingsParameters object that references stored settings acquired for the procedure.
	 * @param modules Set that references modules or sub-modules to reference specific organization of battery.
	 * @throws VehicleCommsException if a vehicle exception occurs.
     * @throws NegativeResponsesException if negative response occurs.
     * @throws NoResponseException if a timeout has occurred awaiting a
     * response.
     * @throws JSONParserException if there was any error parsing files
	 */
    private void establishCommsAndReadSetData(ConfigureBevSettingsParameters config, Set< Integer> modules) throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        // One-based counter, so the busy screen shows "1/N" for the first module.
        int i = 1;
        hmi.showBusyScreen("toolbox.running");

        if (koeoCheck()) {
            if (!Common.checkFakeConnection()) {
                try {
                    // Cancelling the device connection ends reading before any module is read. An
                    // exception from this check is only logged, and connection is still attempted.
                    if (impl.getComplexToolApplication().getDeviceConnection() == DeviceHandlingResponse.CANCEL) {
                        LOG.info("No Device Protection");
                        isExitFromPopup = true;
                        hmi.closeBusyScreen();
                        return;
                    }
                } catch (Exception ex) {
                    LOG.error("No Device Connected Exception", ex);
                }

                connectComms();
            }

            // Total pack cell count, needed to work out each module's first cell number.
            numCells = config.returnTotalNumOfCells();

            // Modules are visited in the insertion order of moduleAndNumCells.
            for (Integer module : modules) {
                hmi.updateBusyScreen(i + "/" + config.totalNumOfModules());
                // Returns after the current module when the user has left a popup; later modules
                // are not read.
                readSetData(module, moduleAndNumCells.get(module), config.totalNumOfModules(), numCells);

                if (isExitFromPopup) {
                    return;
                }

                i++;
            }
        }

        hmi.closeBusyScreen();
    }

    /**
	 * Reads and sets the data for pids returning information in 'this' object.
	 * 
	 * @param moduleNum Int that identifies module.
	 * @param numCells Int identifying number of cells.
	 * @param totalModules Int the identify the total modules used.
	 * @param totalCells Int identifying total cell amount.
	 * @throws VehicleCommsException if a vehicle exception occurs.
     * @throws NegativeResponsesException if negative response occurs.
     * @throws NoResponseException if a timeout has occurred awaiting a
     * response.
     * @throws JSONParserException if there was any error parsing files
	 */
    private void readSetData(int moduleNum, int numCells, int totalModules, int totalCells) throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Read and set data for all dids from json ");

        ModuleData moduleData = new ModuleData();
        List<IndvModuleCellData> listArrayCells = new ArrayList<>();
        List<ThermistorData> thermistorDataList = new ArrayList<>();

        if (!Common.checkFakeConnection()) {
            connectComms();
        }

        // Simulated voltage rises with module number, e.g. module 6 -> 3.4 + 0.5 = 3.9 V.
        double voltValue = 3.4 + moduleNum / 12.0;
        // Cells are numbered from 1 across the pack in module order. Start from the last module's
        // first cell, then subtract the counts of modules moduleNum..totalModules-1. Example:
        // three modules of 10 cells, totalCells 30: 30 - 10 + 1 = 21; module 1 -> 21 - 10 - 10 =
        // 1, module 2 -> 11, module 3 -> 21.
        int startingPoint = totalCells - moduleAndNumCells.get(moduleAndNumCells.size()) + 1;

        for (int iterator = moduleNum; iterator < totalModules; iterator++) {
            startingPoint -= moduleAndNumCells.get(iterator);
        }

        readCellVoltage(voltValue, startingPoint, listArrayCells, numCells);
        checkExitFromPopup();
        readThermistorTemp(moduleNum, thermistorDataList);
        checkExitFromPopup();

        moduleData.setThermistorData(thermistorDataList);
        moduleData.setModuleCell(listArrayCells);
        moduleData.setArrayNumber(moduleNum);
        // listArrayData gains one entry per module read, in reading order.
        moduleData.setTierLevel(tier.get(moduleNum));
        listArrayData.add(moduleData);
    }

    /**
	 * Reads the cell/module voltage PIDS and appends information to the
	 * IndvModuleCellData list.
	 * 
	 * @param voltValue Double that references the voltage.
	 * @param startingPoint Int reference to specified location.
	 * @param listArrayCells List that reference the individual array cell data.
	 * @param numCells Int identifying number of cells.
	 * @throws VehicleCommsException if a vehicle exception occurs.
     * @throws NegativeResponsesException if negative response occurs.
     * @throws NoResponseException if a timeout has occurred awaiting a
     * response.
     * @throws JSONParserException if there was any error parsing files
	 */
    private void readCellVoltage(double voltValue, int startingPoint, List<IndvModuleCellData> listArrayCells, int numCells)
            throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        // Cell numbers i are global pack numbers and must all be keys of cellVoltageDidMap.
        for (int i = startingPoint; i < startingPoint + numCells; i++) {
            if (Common.checkFakeConnection()) {
                // Simulated values truncate to millivolts, while real readings below round.
                allCellVoltages.add((int) (voltValue * 1000));
                double simVolt = Math.round(voltValue * 1000d) / 1000d;
                IndvModuleCellData indvArrayData = new IndvModuleCellData(i, simVolt);
                listArrayCells.add(indvArrayData);
            } else {
                checkExitFromPopup();
                // The raw reading is in thousandths of a volt, e.g. 3876 -> 3.876 V.
                cellVoltageValue = newComms.readDidValue(BECMA_NODE_ADDRESS, cellVoltageDidMap.get(i)) / 1000.0;

                // A single cell outside the configured limits is enough to request the error
                // report.
                if (cellVoltageValue > maxVoltage || cellVoltageValue < minVoltage) {
                    writeToErrorReport = true;
                }

                IndvModuleCellData indvArrayData = new IndvModuleCellData(i, cellVoltageValue);
                allCellVoltages.add((int) Math.round(cellVoltageValue * 1000));
                listArrayCells.add(indvArrayData);
            }
        }
    }

    /**
	 * Reads the thermistor temperature PIDS and appends information to the
	 * ThermistorData list.
	 * 
	 * @param moduleNum Int that refers to module.
	 * @param thermistorDataList List that refers to the thermistor data.
	 * @throws VehicleCommsException if a vehicle exception occurs.
     * @throws NegativeResponsesException if negative response occurs.
     * @throws NoResponseException if a timeout has occurred awaiting a
     * response.
     * @throws JSONParserException if there was any error parsing files
	 */
    private void readThermistorTemp(int moduleNum, List<ThermistorData> thermistorDataList)
            throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        // Modules with no thermistor entry get an empty temperature list.
        if (thermistor.get(moduleNum) != null) {
            checkExitFromPopup();

            double thermValue = 0;
            List<Integer> thermNumList = thermistor.get(moduleNum);

            for (Integer thermNum : thermNumList) {

                if (Common.checkFakeConnection()) {
                    // Simulated temperature depends only on the module, e.g. module 3 -> 13.1.
                    thermValue = 10.1 + moduleNum;
                    ThermistorData thermistorData = new ThermistorData(thermNum, thermValue, false, false, false);
                    thermistorDataList.add(thermistorData);
                } else {
                    checkExitFromPopup();
                    // The raw reading is in thousandths and is divided by 1000.
                    thermValue = newComms.readDidValue(BECMA_NODE_ADDRESS, thermistorToDidMap.get(thermNum)) / 1000.0;
                    ThermistorData thermistorData = new ThermistorData(thermNum, thermValue, false, false, false);
                    thermistorDataList.add(thermistorData);
                }
            }
        }
    }

    /**
	 * Handles the instance where there is no response from the vehicle.
	 * 
     * @throws VehicleCommsException if a vehicle exception occurs.
     * @throws NegativeResponsesException if negative response occurs.
     * @throws NoResponseException if a timeout has occurred awaiting a
     * response.
     * @throws JSONParserException if there was any error parsing files
	 */
    public void handleNoResponse() throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        String title = Translator.getMessage("batt.health.title");
        String messages[] = new String[1];
        messages[0] = Translator.getMessage("fdt.comms.error.check.vehicle.cable.message");
        String exit = "fdt.exit";
        String cont = "fdt.retry";
        // A true result means retry, which reruns the whole phase 1 procedure from the ignition
        // check.
        boolean isContinue = SimplePopupRunnable.showPopup(title, messages, exit, cont, true);

        if (isContinue) {
            LOG.info("User wants to retry Service 22 call");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "JV Bev Batt Health:User wants to retry Service 22 call");

            try {
                // Another NoResponseException re-enters this handler, so retries nest until the
                // user exits or a run succeeds.
                runPhase1Procedure();
            } catch (NoResponseException e) {
                LOG.info("Failed to run JV Bev Batt Health phase 1 procedure due to exception occurred", e);
                handleNoResponse();
            }

        } else {
            LOG.info("User exited NoResponse popup");
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "JV Bev Batt Health:User exited NoResponse popup");
            impl.getComplexToolApplication().stopApplication();
        }
    }
    
    /**
	 * Checks if user has exited from a pop up screen.
	 */
    private void checkExitFromPopup() {
        if (isExitFromPopup) {
            return;
        }
    }

    /**
	 * Returns the HookUpHelper screen information.	 
	 * 
	 * @return Returns the popup main screen element.
	 */
    public HookupPopupScreen getHookupHelper() {
        // Created on first use and reused afterwards.
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupScreen(impl);
        }

        return hookupHelper;
    }

    /**
	 * Checks the keystate and loops if needed to ensure correct keystate is
	 * selected else exits application.	 
	 * 
	 * @return Boolean flag true when correct keystate is identified else false.
	 */
    public boolean koeoCheck() {
        KeyStateManager ksm = new KeyStateManager(impl);

        // An ignition reading that already passes skips the popup entirely.
        if (getIgnitionStatus()) {
            return true;
        } else {
            // The retry window is timed from before the popup, so time the user spends on it
            // counts toward the delay.
            long startTime = System.currentTimeMillis();

            if (ksm.showKeyStatePopup("KOEO")) {
               return koeoCheckWithRetryDelay(startTime);
            } else {
                LOG.info("User exited keystate popup");
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "User exited keystate popup");
                impl.getComplexToolApplication().stopApplication();
                return false;
            }
        }
    }
    
    private boolean koeoCheckWithRetryDelay(long startTime) {
        // For the first 5000 ms after startTime, each pass shows the retry popup instead of
        // reading. After that, each pass reads the ignition DID again.
        long retryDelay = 5000;
        boolean ignitionStatus = false;

        while (!ignitionStatus) {
            if (System.currentTimeMillis() - startTime >= retryDelay) {
                ignitionStatus = getIgnitionStatus();

                if (ignitionStatus) {
                    return true;
                }

                return koeoCheck();
            } else {
                if (!showRetryDelayPopup()) {
                    LOG.info("User exited retry delay popup");
                    AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "User exited retry delay popup");
                    impl.getComplexToolApplication().stopApplication();
                    return false;
                }
            }
        }

        return false;
    }

    private boolean getIgnitionStatus() {
        boolean status = false;
        double voltageVal;

        try {
            // The raw DID value is compared without scaling.
            voltageVal = newComms.readDid(BECMA_NODE_ADDRESS, IGNITION_STATUS_DID_ADDRESS);

            // Only readings strictly above MIN_DID_VOLTAGE count as ignition on. A failed read
            // leaves status false.
            if (voltageVal > MIN_DID_VOLTAGE) {
                status = true;
            }
        } catch (Exception e) {
            LOG.error("Failed to read ignition pid, {}", e);
        }

        return status;
    }

    private boolean showRetryDelayPopup() {
        LOG.info("Show Retry Delay Popup");
        AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "Show Retry Delay Popup");
        String title = Translator.getMessage("keystateManager.popup");
        String messages[] = new String[1];
        messages[0] = Translator.getMessage("batt.health.keystate.retry.msg");
        String exit = "fdt.exit";
        String cont = "fdt.continue";
        return SimplePopupRunnable.showPopup(title, messages, exit, cont, true);
    }
    
    /**
     * Does nothing under a simulated connection, so callers need no check of their own.
     */
    public void connectComms() {
        if (!Common.checkFakeConnection()) {
            newComms.connectComms();
        }
    }

    /**
     * Does nothing under a simulated connection, matching connectComms.
     */
    public void disconnectComms() {
        if (!Common.checkFakeConnection()) {
            newComms.disconnectComms();
        }
    }
}
