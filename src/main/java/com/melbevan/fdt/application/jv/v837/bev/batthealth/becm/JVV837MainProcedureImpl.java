/*
 * Runs one pass of the V837 pack check. It confirms the ignition is on, loads the pack layout and
 * limits, and takes the application baton. It then reads every cell and thermistor of each module
 * from the BECM. Finally it assembles the results and the median, adds an error report when any
 * cell fell outside the limits, and shows the results screen and waits on it. listArrayData,
 * allCellVoltages and writeToErrorReport build up during reading and are reset only by
 * handleNoResponse before a retry.
 */
package com.melbevan.fdt.application.jv.v837.bev.batthealth.becm;

import com.melbevan.dsp.domain.vehicle.comms.exceptions.VehicleCommsException;
import com.melbevan.fdt.application.core.iocontrol.DSPServiceUtils;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.application.core.utils.SimplePopupRunnable;
import com.melbevan.fdt.application.jv.bev.batthealth.becm.ConfigureBevSettingsDids;
import com.melbevan.fdt.application.jv.bev.batthealth.template.HmiInteraction;
import com.melbevan.fdt.application.jv.bev.batthealth.template.HookupPopupScreen;
import com.melbevan.fdt.application.jv.bev.batthealth.template.ResultScreen;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.JVV837BattHealthImpl;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.JSONParserException;
import com.melbevan.fdt.application.jv.v837.bev.batthealth.template.NewCommsInteraction;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.exceptions.NoResponseException;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.AncillaryDidCollection;
import com.melbevan.fdt.hmi.complextools.jv.bev.batthealth.ThermistorData;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.IndvModuleCellData;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevAllArrays;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.JVV837BevAllArraysHelper;
import com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth.ModuleData;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.core.batonmanager.BatonManager;
import com.melbevan.fdt.hmi.core.batonmanager.ToolApplicationBatonListener;
import com.melbevan.fdt.hmi.core.translation.Translator;
import com.melbevan.fdt.hmi.tools.ksm.KeyStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main steps of the JV V837 battery pack analysis: the ignition check, the pack layout from
 * V837.json, the cell voltages and thermistors read by DID (the DIDs of JV_DIDS.json), the median
 * cell voltage, the error report when a cell is outside the configured limits, and the results
 * screen.
 */
public class JVV837MainProcedureImpl {

    private static final Logger LOG = LoggerFactory.getLogger(JVV837MainProcedureImpl.class);

    private static final int BECM_NODE_ADDRESS = 0x765;
    private static final int IGNITION_STATUS_DID_ADDRESS = 0xF442;
    /**
     * The ignition counts as on only when the ignition DID reading is strictly above this value.
     */
    private static final double MIN_DID_VOLTAGE = 10500.0;

    private final JVV837BattHealthImpl impl;
    private final HmiInteraction hmi;
    private final NewCommsInteraction newComms;
    private HookupPopupScreen hookupHelper;

    /**
     * Maps cell numbers to voltage DIDs and thermistor numbers to their DIDs. Both maps are
     * reloaded from ConfigureBevSettingsDids on each run.
     */
    private Map<Integer, Integer> cellVoltageDidMap;
    private Map<Integer, Integer> thermistorToDidMap;
    /**
     * Maps module number to cell count in configuration order. The reading loop depends on this
     * order to number cells consecutively.
     */
    private LinkedHashMap<Integer, Integer> moduleAndNumCells = new LinkedHashMap<>();
    /**
     * Maps module number to its thermistor numbers. A module with no entry gets an empty
     * thermistor list.
     */
    private LinkedHashMap<Integer, List<Integer>> thermistor = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Integer> tier = new LinkedHashMap<>();
    /**
     * Every cell's voltage in whole millivolts across all modules. It is used only for the median.
     */
    private final List<Integer> allCellVoltages = new ArrayList<>();
    private final List<ModuleData> listArrayData = new ArrayList<>();
    private double maxVoltage;
    private double minVoltage;
    /**
     * Set as soon as any cell is outside the limits and never cleared within a run; only the retry
     * path resets it.
     */
    private boolean writeToErrorReport = false;

    public JVV837MainProcedureImpl(JVV837BattHealthImpl impl) {
        this.impl = impl;
        this.hmi = new HmiInteraction(impl);
        // The network is looked up once from the BECM address, so every read, including the
        // ignition check, goes on that network.
        this.newComms = new NewCommsInteraction(impl,
                DSPServiceUtils.getVehicleNetworkValue(Common.getModuleNetworkType(BECM_NODE_ADDRESS)));
    }

    /**
     * Loads the settings, reads every cell and thermistor of the pack and shows the results.
     */
    public void runPhase1Procedure()
            throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        LOG.info("JV V837 Bev Batt Health Run Procedure");
        // Returns without reading when the user declines to switch the ignition; koeoCheck has
        // already stopped the tool in that case.
        if (!koeoCheck()) {
            return;
        }
        ConfigureV837SettingsParameters config = new ConfigureV837SettingsParameters(this, impl, newComms);
        ConfigureBevSettingsDids configDids = new ConfigureBevSettingsDids();
        cellVoltageDidMap = configDids.getCellVoltageDidMap();
        thermistorToDidMap = configDids.getThermistorToDidMap();
        moduleAndNumCells = config.retrieveOrganization();
        thermistor = config.retrieveThermistorOrganization();
        tier = config.retrieveTierLevel();
        maxVoltage = config.getMaxCell();
        // Limits in volts, compared directly with each reading after it is divided by 1000.
        minVoltage = config.getMinCell();

        ToolApplicationBatonListener batonListener = ToolApplicationBatonListener
                .getInstance(impl.getApplication().getProcUid());
        // If the baton cannot be taken, it is marked free again and nothing is read or shown.
        if (!BatonManager.acquireApplicationBaton(impl.getApplication(), false, batonListener)) {
            batonListener.setLockFreeStatus(true);
            return;
        }
        batonListener.setLockFreeStatus(false);
        // The finally block disconnects, closes the busy screen and frees the baton even when a
        // read throws. A NoResponseException that reaches handleNoResponse therefore leaves no
        // comms or busy screen open.
        try {
            hmi.showBusyScreen("toolbox.running");
            connectComms();
            // Cells are numbered across the whole pack. With modules of 12 and 10 cells, the first
            // gets cells 1 to 12 and the second gets 13 to 22.
            int cellNumber = 1;
            int moduleCount = 1;
            for (Map.Entry<Integer, Integer> module : moduleAndNumCells.entrySet()) {
                // Shows progress such as "3/8": the module being read over the total module count
                // the config reports.
                hmi.updateBusyScreen(moduleCount++ + "/" + config.totalNumOfModules());
                listArrayData.add(readModule(module.getKey(), cellNumber, module.getValue()));
                cellNumber += module.getValue();
            }
        } finally {
            disconnectComms();
            hmi.closeBusyScreen();
            batonListener.setLockFreeStatus(true);
        }

        JVV837BevAllArrays allArrays = new JVV837BevAllArrays();
        JVV837BevAllArraysHelper helper = new JVV837BevAllArraysHelper();
        helper.setMaxCellVoltage(maxVoltage);
        helper.setMinCellVoltage(minVoltage);
        helper.setChecksum("");
        allArrays.setAllArraysHelper(helper);
        allArrays.setCombinedTests(listArrayData);
        allArrays.setNumRows(config.retrieveNumOfRows());
        allArrays.setNumOfModules(config.retrieveModulesPerRow());

        AncillaryDidCollection median = new AncillaryDidCollection();
        median.setDidName(Translator.getMessage("batt.health.median"));
        // Rounds to three decimals, i.e. whole millivolts; only the midpoint of an even count can
        // carry a half millivolt.
        median.setDidValue(Math.round(findMedianVoltage(allCellVoltages) * 1000d) / 1000d);
        median.setUnit("V");
        List<AncillaryDidCollection> didCollect = new ArrayList<>();
        didCollect.add(median);
        allArrays.setDidCollect(didCollect);

        // The error report is built before the results screen opens.
        if (writeToErrorReport) {
            new ErrorReport(impl).writeErrorReport(allArrays);
        }
        ResultScreen results = new ResultScreen(impl, allArrays);
        results.showScreen();
        // This thread blocks here until the results screen's thread ends.
        results.waitForThread();
    }

    private ModuleData readModule(int moduleNum, int firstCell, int numCells)
            throws VehicleCommsException, NegativeResponsesException, NoResponseException {
        List<IndvModuleCellData> cells = new ArrayList<>();
        for (int cell = firstCell; cell < firstCell + numCells; cell++) {
            // The raw reading is in thousandths of a volt, e.g. 3876 -> 3.876 V.
            double volt = newComms.readDidValue(BECM_NODE_ADDRESS, cellVoltageDidMap.get(cell)) / 1000.0;
            // The limits are exclusive: a cell exactly at maxVoltage or minVoltage does not
            // trigger the error report.
            if (volt > maxVoltage || volt < minVoltage) {
                writeToErrorReport = true;
            }
            allCellVoltages.add((int) Math.round(volt * 1000));
            cells.add(new IndvModuleCellData(cell, volt));
        }
        List<ThermistorData> therms = new ArrayList<>();
        List<Integer> thermNums = thermistor.get(moduleNum);
        if (thermNums != null) {
            for (Integer thermNum : thermNums) {
                // Thermistor readings are also divided by 1000, and each one is built with the
                // same three false flags.
                double value = newComms.readDidValue(BECM_NODE_ADDRESS, thermistorToDidMap.get(thermNum)) / 1000.0;
                therms.add(new ThermistorData(thermNum, value, false, false, false));
            }
        }
        ModuleData moduleData = new ModuleData();
        moduleData.setArrayNumber(moduleNum);
        moduleData.setModuleCell(cells);
        moduleData.setThermistorData(therms);
        moduleData.setTierLevel(tier.get(moduleNum));
        return moduleData;
    }

    /**
     * The median of the cell voltages in volts: the middle one, or the mean of the middle two.
     */
    static double findMedianVoltage(List<Integer> milliVolts) {
        // Sorts a copy, so the caller's list keeps its reading order.
        List<Integer> sorted = new ArrayList<>(milliVolts);
        Collections.sort(sorted);
        int size = sorted.size();
        // An empty list gives 0 rather than an index error.
        if (size == 0) {
            return 0;
        }
        // Example: 3870, 3890, 3876, 3880 sorts to 3870, 3876, 3880, 3890. The count is even, so
        // 3876 and 3880 average to 3878, which is returned as 3.878 V.
        double median = size % 2 == 0 ? (sorted.get(size / 2 - 1) + sorted.get(size / 2)) / 2.0 : sorted.get(size / 2);
        return median / 1000;
    }

    /**
     * Handles the instance where there is no response from the vehicle: retry reruns the whole
     * procedure, exit stops the tool.
     */
    public void handleNoResponse()
            throws VehicleCommsException, NegativeResponsesException, NoResponseException, JSONParserException {
        String[] messages = {Translator.getMessage("fdt.comms.error.check.vehicle.cable.message")};
        // A true result takes the retry branch; any other result stops the tool.
        if (SimplePopupRunnable.showPopup(Translator.getMessage("batt.health.title"), messages, "fdt.exit",
                "fdt.retry", true)) {
            AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "JV V837 Batt Health: retry");
            // Clears what the failed run gathered, so the rerun does not add its cells to the old
            // ones.
            listArrayData.clear();
            allCellVoltages.clear();
            writeToErrorReport = false;
            // Only a repeated NoResponseException is caught here. Each one asks the user again one
            // call level deeper, and other exceptions go to the caller.
            try {
                runPhase1Procedure();
            } catch (NoResponseException e) {
                LOG.info("No response again", e);
                handleNoResponse();
            }
        } else {
            impl.getComplexToolApplication().stopApplication();
        }
    }

    public HookupPopupScreen getHookupHelper() {
        // Created on first use and reused afterwards.
        if (hookupHelper == null) {
            hookupHelper = new HookupPopupScreen(impl);
        }
        return hookupHelper;
    }

    /**
     * Checks that the ignition is on, engine off; asks the user to switch it and stops the tool when
     * the user exits.
     *
     * @return true once the ignition is on
     */
    public boolean koeoCheck() {
        // Loops until the ignition reading passes the threshold, showing the key state popup again
        // after each failed check.
        while (!getIgnitionStatus()) {
            if (!new KeyStateManager(impl).showKeyStatePopup("KOEO")) {
                AuthorLogUtil.createAuthorLogInfo(impl.getApplication(), "User exited keystate popup");
                impl.getComplexToolApplication().stopApplication();
                return false;
            }
        }
        return true;
    }

    private boolean getIgnitionStatus() {
        try {
            // Any read failure, including no response, counts as ignition off, so the user is
            // prompted instead of the check throwing.
            return newComms.readDid(BECM_NODE_ADDRESS, IGNITION_STATUS_DID_ADDRESS) > MIN_DID_VOLTAGE;
        } catch (Exception e) {
            LOG.error("Failed to read ignition did", e);
            return false;
        }
    }

    public void connectComms() {
        // With a fake connection the DSP setup is skipped, and disconnectComms skips teardown the
        // same way.
        if (!Common.checkFakeConnection()) {
            newComms.connectComms();
        }
    }

    public void disconnectComms() {
        if (!Common.checkFakeConnection()) {
            newComms.disconnectComms();
        }
    }
}
