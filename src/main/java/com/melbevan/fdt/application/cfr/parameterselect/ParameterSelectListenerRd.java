/*
 * Handles changes of the selected-signals variable for CFRRdImpl. Each list value is copied into a
 * fresh list and stored on CFRRdImpl, then PID usage per module is recomputed with
 * PidsInUseCalculatorRd. The recalculation empties CFRRdImpl's rapid-rate packets and single-rate
 * signals, logs the selected signal IDs to the author log and keeps the calculator's map. It then
 * dispatches that map in a ModulePidsInUsePercentageCommand without waiting. isRapidRateModule
 * checks the MDX data of the selected module with a given node address for rapid packets.
 */
package com.melbevan.fdt.application.cfr.parameterselect;

import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeEvent;
import com.melbevan.etis.runtime.apps.otx.utils.types.GuardedValueChangeListener;
import com.melbevan.etis.runtime.apps.otx.utils.types.core.ListWrapper;
import com.melbevan.etis.runtime.mdx.resolver.MdxResolutionException;
import com.melbevan.fdt.application.cfr.CFRRdImpl;
import com.melbevan.fdt.application.cfr.parameterselect.pidsinuse.PidsInUseCalculatorRd;
import com.melbevan.fdt.application.core.rapidrate.ModuleFramePackaging;
import com.melbevan.fdt.application.core.utils.CommandUtil;
import com.melbevan.fdt.application.core.utils.Common;
import com.melbevan.fdt.hmi.core.application.AuthorLogUtil;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.otx.services.mdx.MdxHelper;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterSelectListenerRd extends ModuleFramePackaging implements GuardedValueChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(ParameterSelectListenerRd.class);

    /**
     * Built once in the constructor with signal selection turned on; every recalculation goes
     * through this same instance.
     */
    private final PidsInUseCalculatorRd pidsInUseCalculator;
    private List<Signal> selectedSignals = new ArrayList<>();
    private final CFRRdImpl cfrImpl;
    /**
     * Stays null until notifyModulePidsInUsePercentage first runs and is replaced on every later
     * call.
     */
    private HashMap<Integer, Integer> inUseResults;

    public List<Signal> getSelectedSignals() {
        return selectedSignals;
    }

    public ParameterSelectListenerRd(CFRRdImpl cfrImpl) {
        super(cfrImpl);
        this.cfrImpl = cfrImpl;
        pidsInUseCalculator = new PidsInUseCalculatorRd(cfrImpl);
        pidsInUseCalculator.setSignalSelection(true);
    }

    public PidsInUseCalculatorRd getPidsInUseCalculator() {
        return pidsInUseCalculator;
    }

    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void valueChanged(GuardedValueChangeEvent event) {
        LOG.info("selectedSignalsVariable: Variable changed!");
        Object newValue = event.getNewValue().getValue();

        // Any value that is not a ListWrapper is ignored, so neither the stored selection nor the
        // usage results change.
        if (newValue instanceof ListWrapper) {
            LOG.info("selectedSignalsVariable: Variable changed *** LIST WRAPPER ***!");
            ListWrapper<Signal> selectedSignalsListWrapper = (ListWrapper<Signal>) newValue;
            // A fresh list is built each time, so earlier callers of getSelectedSignals keep their
            // old list unchanged.
            selectedSignals = new ArrayList<>();
            LOG.debug("++++++++++ START OF SELECTED SIGNALS ++++++++++");
            for (Signal signal : selectedSignalsListWrapper) {
                LOG.debug("{}", signal);
                selectedSignals.add(signal);
            }

            LOG.debug("++++++++++ END OF SELECTED SIGNALS ++++++++++");
            cfrImpl.setSelectedSignals(selectedSignals);

            // Has to come after setSelectedSignals, since the recalculation reads the selection
            // from CFRRdImpl rather than from this class.
            notifyModulePidsInUsePercentage();
        }

    }

    public HashMap<Integer, Integer> getInUseResults() {
        return inUseResults;
    }

    public void notifyModulePidsInUsePercentage() {

        LOG.info("++++++++++START OF NOTIFY USE PERCENTAGE ++++++++++");

        inUseResults = new HashMap<>();

        // These CFRRdImpl collections are emptied each time, even when the new selection is empty.
        cfrImpl.getRapidRatePackets().clear();
        cfrImpl.getSingleRateSignals().clear();

        List<Signal> selectedSignalsList = cfrImpl.getSelectedSignals();

        LOG.info("++++++++++SELECTED SIGNALS +++++++  : " + selectedSignalsList.size());

        AuthorLogUtil.createAuthorLogInfo(cfrImpl.getApplication(),
                "CFR Setup: Selected Signals Size:" + selectedSignalsList.size());

        StringBuilder buildSignals = new StringBuilder();
        // The first ID is written bare and later ones get a leading comma, so IDs 3 and 8 give
        // "3,8"; with no signals the logged list is empty.
        for (Signal sig : selectedSignalsList) {
            if (buildSignals.length() == 0) {
                buildSignals.append(sig.getSignalId());
            }
            else {
                buildSignals.append(",").append(sig.getSignalId());
            }
        }

        AuthorLogUtil.createAuthorLogInfo(cfrImpl.getApplication(),
                "CFR Setup: Signals Selected From Module Select Screen " + buildSignals);

        // The calculator's map replaces inUseResults and is the data the command carries.
        inUseResults = pidsInUseCalculator.getPercentage(selectedSignalsList);

        ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand = new ModulePidsInUsePercentageCommand();

        modulePidsInUsePercentageCommand.addModuleResults(inUseResults);

        // Runs asynchronously, so this method can return before the command has been processed.
        CommandUtil.invokeCommandAsync(modulePidsInUsePercentageCommand);

        LOG.info("++++++++++END OF NOTIFY USE PERCENTAGE ++++++++++");
    }

    boolean isRapidRateModule(Integer nodeAddress) {

        for (Module module : cfrImpl.getAllSelectedModules()) {

            if (module.getNodeAddress() == nodeAddress) {
                MdxHelper mdxHelper = Common.getMDXHelper(nodeAddress, cfrImpl.getApplication());

                try {
                    // Returns true at the first selected module with this address that has a
                    // non-null MDX helper reporting more than zero rapid packets; the logged
                    // counts do not affect the result.
                    if ((mdxHelper != null) && (mdxHelper.getNumberOfRapidPackets() > 0)) {

                        long maxActivePeriodicIds = mdxHelper.getNumberOfRapidPackets();
                        long maxPeriodicIdSize = mdxHelper.getNumberOfBytesPerRapidPacket();

                        LOG.debug("++++++++++ MaxActivePeriodicIds =" + maxActivePeriodicIds);
                        LOG.debug("++++++++++ MaxumberOfBytesPerRapidPacket =" + maxPeriodicIdSize);

                        return true;

                    }

                } catch (MdxResolutionException e) {
                    LOG.error("Could not retrieve the mdxHelper to obtain Number of Rapid Packets");
                    LOG.error("Exception Occured", e);
                }

            }
        }

        // False when no selected module matches the address, or none that matches reports rapid
        // packets.
        return false;
    }
}
