/*
 * Computes the per-module usage percentages that a candidate parameter selection would produce
 * once it is added to the data logger's current selection. getPercentage keeps only the Signal
 * items from the incoming list, appends them after the signals already selected, and passes the
 * combined list to a PidsInUseCalculator built over the same data logger. The result maps each
 * module node address to its percentage.
 */
package com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse;

import com.melbevan.fdt.application.datalogger.DataLoggerImpl;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class {@code ParamSelectModuleSelectionCommandReceiver} receives the commands and signals selected by the
 * user and then passes the information to the Datalogger app for further processing.
 * 
 * 
 */
public class ParamSelectModuleSelectionCommandReceiver implements ModuleSelectionCommandReceiver {

    private static final transient Logger   LOG = LoggerFactory.getLogger(ParamSelectModuleSelectionCommandReceiver.class);

    private DataLoggerImpl      dataLogger;
    private PidsInUseCalculator pidsInUseCalculator;

    public ParamSelectModuleSelectionCommandReceiver(DataLoggerImpl dataLogger) {
        this.dataLogger = dataLogger;
        // The calculator stays private and its setSignalSelection is never called here, so its
        // flag keeps its default of false. Calculations made through this receiver therefore do
        // not add signals, packets or node addresses to the data logger.
        pidsInUseCalculator = new PidsInUseCalculator(dataLogger);
    }

    @Override
    public Map<Integer, Integer> getPercentage(List<? extends MDLItem> selectedCommandsAndSignals) {
        List<Signal> selectedSignals = new ArrayList<Signal>();
        for (MDLItem mdlItem : selectedCommandsAndSignals) {
            // Commands and any other MDLItem types are dropped, so a list with no Signal items
            // adds nothing new to the calculation.
            if (mdlItem instanceof Signal) {
                selectedSignals.add((Signal) mdlItem);
            }
        }

        LOG.trace("Datalogger : ++++++++++START OF GETPERCENTAGE ++++++++++");

        // Get already selected signals
        List<Signal> currentSelectedSignalsList = dataLogger.getSelectedSignals();

        LOG.debug("Datalogger : SELECTED SIGNALS = {} ", currentSelectedSignalsList.size());

        // Create selected signals
        List<Signal> selectedSignalsList = new ArrayList<Signal>();
        // The current selection goes first and the new signals are appended, with no duplicate
        // removal. The calculator merges repeats itself: by node address plus name for single rate
        // modules, and by name and position for rapid rate modules.
        selectedSignalsList.addAll(currentSelectedSignalsList);
        selectedSignalsList.addAll(selectedSignals);

        // Calculate Pids usage percentage
        Map<Integer, Integer> inUseResults = pidsInUseCalculator.getPercentage(selectedSignalsList);

        LOG.trace("Datalogger : ++++++++++END OF GETPERCENTAGE ++++++++++");

        return inUseResults;
    }

}
