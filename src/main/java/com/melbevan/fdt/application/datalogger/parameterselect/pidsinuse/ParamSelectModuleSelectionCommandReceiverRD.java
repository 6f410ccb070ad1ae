/*
 * Does the same job as the local receiver for a DataLoggerRDImpl. It drops non-Signal items from
 * the candidate list, appends the remaining signals after the logger's current selection, and asks
 * a PidsInUseCalculatorRD built over the same logger for percentages keyed by module node address.
 */
package com.melbevan.fdt.application.datalogger.parameterselect.pidsinuse;

import com.melbevan.fdt.application.datalogger.remote.diag.DataLoggerRDImpl;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamSelectModuleSelectionCommandReceiverRD implements ModuleSelectionCommandReceiver
{

    private static final transient Logger   LOG = LoggerFactory.getLogger(ParamSelectModuleSelectionCommandReceiverRD.class);

    private DataLoggerRDImpl      dataLogger;
    private PidsInUseCalculatorRD pidsInUseCalculator;

    public ParamSelectModuleSelectionCommandReceiverRD(DataLoggerRDImpl dataLogger) {
        this.dataLogger = dataLogger;
        // The calculator is created once per receiver and bound to the logger passed in, so every
        // call reads that logger's current selection.
        pidsInUseCalculator = new PidsInUseCalculatorRD(dataLogger);
    }

    @Override
    public Map<Integer, Integer> getPercentage(List<? extends MDLItem> selectedCommandsAndSignals) {
        List<Signal> selectedSignals = new ArrayList<Signal>();
        for (MDLItem mdlItem : selectedCommandsAndSignals) {
            // Only Signal instances are kept. With a null list, the for loop throws
            // NullPointerException before any logging happens.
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
        // The order is existing signals first, then the new candidates. A signal present in both
        // lists is passed twice, and duplicates are left for the calculator to handle.
        selectedSignalsList.addAll(currentSelectedSignalsList);
        selectedSignalsList.addAll(selectedSignals);

        // Calculate Pids usage percentage
        Map<Integer, Integer> inUseResults = pidsInUseCalculator.getPercentage(selectedSignalsList);

        LOG.trace("Datalogger : ++++++++++END OF GETPERCENTAGE ++++++++++");

        return inUseResults;
    }
}
