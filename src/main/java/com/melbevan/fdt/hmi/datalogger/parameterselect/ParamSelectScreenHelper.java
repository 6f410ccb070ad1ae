package com.melbevan.fdt.hmi.datalogger.parameterselect;

import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommand;
import com.melbevan.fdt.hmi.datalogger.commands.ModulePidsInUsePercentageCommandReceiver;
import com.melbevan.fdt.hmi.datalogger.strategy.remotediag.DetermineHmiRDStrategy;
import com.melbevan.fdt.hmi.tools.common.HmiModule;
import com.melbevan.fdt.hmi.tools.common.HmiSignal;
import com.melbevan.fdt.hmi.tools.common.HmiSignalComparator;
import com.melbevan.fdt.hmi.tools.common.InstrumentationSettings;
import com.melbevan.fdt.hmi.tools.common.VMMSignal;
import com.melbevan.otx.command.invoker.CommandInvoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the parameter selection screens; the helpers only read or change signals
 * passed in through their modules.
 */
public class ParamSelectScreenHelper {
    /**
     * Shared by every caller; refreshed both at registration and on each received command.
     */
    private static boolean isCFRMode = false;
    private static final Logger LOG = LoggerFactory.getLogger(ParamSelectScreenHelper.class);

    /**
     * Gets the selected signals from the specified Modules
     * 
     * @param hmiModules the modules the signals are associated with
     * @return List<HmiSignal> the selected signals, empty if there are none
     */
    public static List<HmiSignal> getSelectedHmiSignals(List<HmiModule> hmiModules) {
        // A null module list yields an empty list. Signals keep module order, then signal order
        // within each module.
        List<HmiSignal> selectedSignals = new ArrayList<HmiSignal>();
        if (hmiModules != null) {
            for (HmiModule hmiModule : hmiModules) {
                List<HmiSignal> hmiSignals = hmiModule.getHmiSignals();
                for (HmiSignal hmiSignal : hmiSignals) {
                    if (hmiSignal.isSelected()) {
                        selectedSignals.add(hmiSignal);
                    }
                }
            }
        }
        return selectedSignals;

    }

    /**
     * Gets all signals from the specified Modules
     * 
     * @param hmiModules the modules the signals are associated with
     * @return List<HmiSignal> all signals, empty if there are none
     */
    public static List<HmiSignal> getAllHmiSignals(List<HmiModule> hmiModules) {
        // Despite its name, this list collects every signal, selected or not.
        List<HmiSignal> selectedSignals = new ArrayList<HmiSignal>();
        if (hmiModules != null) {
            for (HmiModule hmiModule : hmiModules) {
                selectedSignals.addAll(hmiModule.getHmiSignals());
            }
        }
        return selectedSignals;
    }

    /**
     * Deselects signals from the specified Modules
     * 
     * @param hmiModules the modules to get the signals for that have been selected
     */
    public static void deselectHmiSignals(List<HmiModule> hmiModules) {

        // The selected signals are gathered first, so clearing the flags does not affect which
        // signals the loop visits.
        List<HmiSignal> hmiSignals = getSelectedHmiSignals(hmiModules);
        for (HmiSignal hmiSignal : hmiSignals) {
            hmiSignal.setSelected(false);
            hmiSignal.resetTriggerSettings();
            // Also reset the HardwareRange's
            if (hmiSignal instanceof VMMSignal) {
                VMMSignal msrmntsignal = (VMMSignal) hmiSignal;
                // VMM signals also get their ranges reset. The instrumentation settings, when
                // present, copy the hardware range just set, so both agree.
                msrmntsignal.setHardwareRange(hmiSignal.getDefaultHardwareRange());
                InstrumentationSettings instSetting = msrmntsignal.getInstrumentationSettings();
                if (instSetting != null) {
                    instSetting.setHardwareRange(msrmntsignal.getHardwareRange());
                }
                // As when a single signal is removed, PVT_VACUUM's display high goes back to its
                // default display high and every other signal's to the default hardware range.
                msrmntsignal.setDisplayRangeHigh(msrmntsignal.getMDLItem().getSignalId().equalsIgnoreCase("PVT_VACUUM")
                        ? hmiSignal.getDefaultDisplayRangeHigh() : hmiSignal.getDefaultHardwareRange());
                msrmntsignal.setDisplayRangeLow(hmiSignal.getDefaultDisplayRangeLow());
            }
        }

    }

    /**
     * Sorts the specified signals by acronym in place
     * 
     * @param hmiSignals the signals to sort
     * @return List<HmiSignal> the given list, sorted
     */
    public static List<HmiSignal> getSortedHmiSignals(List<HmiSignal> hmiSignals) {

        // sort the list of new signals
        List<HmiSignal> sortedHmiSignals = new ArrayList<HmiSignal>(hmiSignals);

        HmiSignalComparator.ComparatorField comparatorField = HmiSignalComparator.ComparatorField.ACRONYM;

        // The sort runs on a copy and the result is written back into the caller's list, which
        // must therefore be modifiable. The same instance is returned.
        Collections.sort(sortedHmiSignals, new HmiSignalComparator(comparatorField));

        // Collections.sort is stable, so signals with equal acronyms keep their original relative
        // order.
        hmiSignals.clear();
        for (HmiSignal hmiSignal : sortedHmiSignals) {
            hmiSignals.add(hmiSignal);
        }
        return hmiSignals;

    }

    /**
     * Selects the signals of the specified Modules that match the given signal
     * 
     * @param hmiModules the modules the signals are associated with
     * @param selSignal the signal to match by channel number, signal ID and node address
     */
    public static void selectedHmiSignals(List<HmiModule> hmiModules, VMMSignal selSignal) {

        // Only ever sets the flag to true: non-matching signals keep their state, and every match
        // in every module is selected.
        if (hmiModules != null) {
            for (HmiModule hmiModule : hmiModules) {

                List<HmiSignal> hmiSignals = hmiModule.getHmiSignals();

                for (HmiSignal hmiSignal : hmiSignals) {
                    if (hmiSignal instanceof VMMSignal) {
                        VMMSignal vmmsignal = (VMMSignal) hmiSignal;
                        // A match needs the same channel number, signal ID and node address;
                        // signals that are not VMMSignal are never matched.
                        if ((vmmsignal.getChannelNumber() == selSignal.getChannelNumber()) &&
                                (vmmsignal.getSignalID().equals(selSignal.getSignalID())) &&
                                (vmmsignal.getMmSignal().getNodeAddress() == selSignal.getMmSignal().getNodeAddress())) {
                            vmmsignal.setSelected(true);
                        }
                    }
                }
            }
        }

    }

    /*
     * Register Receiver Method
     */
    protected static void registerModulePidsInUsePercentageCommand(
            CommandInvoker commandInvoker, final ParameterSelectScreen parameterSelectScreen,
            final ModulesPanel modulesPanel) {
        // The mode is written to both the static field and the screen so that both read the same
        // value.
        isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
        parameterSelectScreen.isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
        if (isCFRMode == true) {
            // The panel goes into the command's CFR slot or its data logger slot, depending on the
            // mode found now.
            ModulePidsInUsePercentageCommand.setCfrModulePanel(modulesPanel);
            LOG.debug("Registering receiver ModulePidsInUsePercentageCommandReceiver...");
        } else {
            ModulePidsInUsePercentageCommand.setDataLoggerModulePanel(modulesPanel);
            LOG.debug("Registering receiver ModulePidsInUsePercentageCommandReceiver...");
        }
        commandInvoker.registerReceiver(ModulePidsInUsePercentageCommandReceiver.class,
                new ModulePidsInUsePercentageCommandReceiver() {

                    @Override
                    public void updateModulePidsInUsePercentage(
                            ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand) {
                        // The mode is read again for each command, so a mode change after
                        // registration routes updates to the panel stored for the new mode.
                        isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
                        parameterSelectScreen.isCFRMode = DetermineHmiRDStrategy.isCFRRunning();
                        ModulesPanel modulePanel = ModulePidsInUsePercentageCommand
                                .getCfrOrDlModulePanel(isCFRMode);
                        updateModulePidsInUsePercentages(modulePidsInUsePercentageCommand, modulePanel,
                                parameterSelectScreen);

                    }

                });

    }

    /*
     * Update ModulePidsInUsePercentage
     */
    private static void updateModulePidsInUsePercentages(
            ModulePidsInUsePercentageCommand modulePidsInUsePercentageCommand, ModulesPanel modulePanel,
            ParameterSelectScreen parameterSelectScreen) {
        parameterSelectScreen.updateModulePidsInUsePercentage(modulePidsInUsePercentageCommand, modulePanel);
    }

}
