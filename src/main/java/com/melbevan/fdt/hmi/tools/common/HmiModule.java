/*
 * Groups a flat list of MDL items into one HMI module per distinct node address, each module
 * holding the signals built from the items that share that address. createHmiModulesFromMDLItems
 * first runs a diagnostic deliverable helper through the shared command invoker, then walks the
 * items in order. The first item seen for an address builds a new Module from that item's module
 * data and spec, and later items with the same address attach to it. Each kept HmiSignal gets a
 * back-reference to its module. The caller's selectedModules list is changed as a side effect.
 */
package com.melbevan.fdt.hmi.tools.common;

import com.melbevan.fdt.hmi.core.commands.CommandHelper;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.command.GetDiagnosticDeliverableHelper;
import com.melbevan.otx.services.vehicle.model.Command;
import com.melbevan.otx.services.vehicle.model.MDLItem;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiModule {
    private static final transient Logger LOG = LoggerFactory.getLogger(HmiModule.class);
    private Module runtimeModule;
    /**
     * Starts null and is only created lazily inside createHmiModulesFromMDLItems, so getHmiSignals
     * returns null for a module built by either constructor until setHmiSignals is called.
     */
    private List<HmiSignal> hmiSignals = null;

    /**
     * @return the runtimeModule
     */
    public Module getRuntimeModule() {
        return this.runtimeModule;
    }

    /**
     * @param runtimeModule the runtimeModule to set
     */
    public void setRuntimeModule(final Module runtimeModule) {
        this.runtimeModule = runtimeModule;
    }

    /**
     * @return the hmiSignals
     */
    public List<HmiSignal> getHmiSignals() {
        return this.hmiSignals;
    }

    /**
     * @param hmiSignals the hmiSignals to set
     */
    public void setHmiSignals(final List<HmiSignal> hmiSignals) {
        this.hmiSignals = hmiSignals;
    }

    /**
     * Falls back to 0 instead of throwing when no runtime module is set.
     */
    public int getNodeAddress() {
        int nodeAddress = 0;
        if(this.runtimeModule != null)
            nodeAddress = this.runtimeModule.getNodeAddress();
        return(nodeAddress);
    }

    public HmiModule() {
    }

    public HmiModule(final Module runtimeModule) {
        this.runtimeModule = runtimeModule;
    }

    /**
     * The result keeps the order in which each node address first appears in mdlItems; for
     * example, items at addresses 0x7E0, 0x7E8, 0x7E0 give two modules, the first able to hold two
     * signals. A module can end up with an empty signal list when none of its items qualifies as a
     * signal.
     */
    public static List<HmiModule> createHmiModulesFromMDLItems(final List<MDLItem> mdlItems,
            final Application application, final List<Module> selectedModules) throws ComplexToolException {

        final ArrayList<HmiModule> hmiModules = new ArrayList<>();
        CommandHelper.getCommandInvoker().invoke(new GetDiagnosticDeliverableHelper());
        for(final MDLItem mdlItem : mdlItems) {
            final int moduleNodeAddress = mdlItem.getNodeAddress();
            HmiModule existingHmiModule = null;
            // Linear search over the modules built so far; addresses stay unique in the list
            // because a module is only added when no match was found.
            for(final HmiModule hmiModule : hmiModules) {
                if(hmiModule.getNodeAddress() == moduleNodeAddress) {
                    existingHmiModule = hmiModule;
                    break;
                }
            }

            if(existingHmiModule == null) {
                // The item's module title fills two constructor arguments; the acronym is not a
                // constructor argument and is copied right after construction.
                final Module moduleData = new Module(mdlItem.getModule().getMoidref(), mdlItem.getModule().getTitle(),
                        mdlItem.getModule().getTitle(), mdlItem.getModule().getUid(), moduleNodeAddress,
                        mdlItem.getSpec(), mdlItem.getModule().isOnCdl());
                moduleData.setAcronym(mdlItem.getModule().getAcronym());
                existingHmiModule = new HmiModule(moduleData);
                hmiModules.add(existingHmiModule);
                // remove the selectedModules
                selectedModules.remove(mdlItem.getModule());
            }

            // Now add the Mdlitem as the Signal
            LOG.trace("Datalogger : Added Signal to this HMI Module");
            List<HmiSignal> hmiSignals = existingHmiModule.getHmiSignals();
            if(hmiSignals == null) {
                hmiSignals = new ArrayList<>();
                existingHmiModule.setHmiSignals(hmiSignals);
            }
            HmiSignal hmiSignal = null;
            // Items that are neither a Command nor a Signal yield no signal, but a module they
            // created stays in the result.
            if(mdlItem instanceof Command) {
                hmiSignal = new HmiCommandSignal((Command) mdlItem, application);
            }
            else if(mdlItem instanceof Signal) {
                hmiSignal = new HmiSignal(mdlItem, application);
            }

            // The signal is kept only when its item's spec matches the runtime module's spec,
            // ignoring case; for example, a module whose spec is "ABC" accepts an item with spec
            // "abc" and drops one with spec "XYZ".
            if((hmiSignal != null)
                    && hmiSignal.getMDLItem().getSpec().equalsIgnoreCase(existingHmiModule.getRuntimeModule().getSpec())) {

                hmiSignal.setHmiModule(existingHmiModule);
                hmiSignals.add(hmiSignal);
            }
        }
        LOG.trace("Created {} HMI Modules.", hmiModules.size());
        return hmiModules;
    }

}
