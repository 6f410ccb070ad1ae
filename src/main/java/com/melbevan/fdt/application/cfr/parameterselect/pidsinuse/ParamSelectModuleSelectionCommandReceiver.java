/*
 * Works out the usage percentages shown while the user picks items in module selection. Only the
 * Signal items of the new selection are kept. cfr's already selected signals are placed in front
 * of them, and the combined list goes to a PidsInUseCalculator, which returns a percentage for
 * each module node address.
 */
package com.melbevan.fdt.application.cfr.parameterselect.pidsinuse;

import com.melbevan.fdt.application.cfr.CFRImpl;
import com.melbevan.fdt.hmi.datalogger.commands.ModuleSelectionCommandReceiver;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamSelectModuleSelectionCommandReceiver implements ModuleSelectionCommandReceiver
{

    private static final Logger LOG = LoggerFactory.getLogger(ParamSelectModuleSelectionCommandReceiver.class);

    private final CFRImpl cfr;

    private final PidsInUseCalculator pidsInUseCalculator;

    public ParamSelectModuleSelectionCommandReceiver(CFRImpl cfr)
    {
        this.cfr = cfr;
        // setSignalSelection is never called on this calculator, so its flag stays false. It
        // therefore only computes percentages and adds no signals, node addresses or packets to
        // cfr.
        pidsInUseCalculator = new PidsInUseCalculator(cfr);
    }

    @Override
    public Map<Integer, Integer> getPercentage(List<? extends MDLItem> selectedCommandsAndSignals)
    {
        List<Signal> selectedSignals = new ArrayList<Signal>();

        for (MDLItem mdlItem : selectedCommandsAndSignals)
        {
            // Items of other MDL types are left out of the calculation.
            if (mdlItem instanceof Signal)
            {
                selectedSignals.add((Signal) mdlItem);
            }
        }
        LOG.info("++++++++++START OF GETPERCENTAGE ++++++++++");

        List<Signal> currentSelectedSignalsList = cfr.getSelectedSignals();

        LOG.info("++++++++++SELECTED SIGNALS +++++++  : " + currentSelectedSignalsList.size());

        List<Signal> selectedSignalsList = new ArrayList<Signal>();

        selectedSignalsList.addAll(currentSelectedSignalsList);
        // Nothing is de-duplicated here, so a signal present in both lists is passed twice.
        selectedSignalsList.addAll(selectedSignals);

        Map<Integer, Integer> inUseResults = pidsInUseCalculator.getPercentage(selectedSignalsList);

        LOG.info("++++++++++END OF GETPERCENTAGE ++++++++++");

        return inUseResults;
    }

}
