package com.melbevan.fdt.hmi.host.moduletoolbox;

import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class for holding sets of toolbox data.
 */
public class ToolboxDataSet {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(ToolboxDataSet.class);

    /** Network types for the modules. */
    private NetworkType networkTypes;

    /** Network types as a string (for UI display). */
    private String translatedNetworkTypes;

    /** The modules. */
    private List<ModuleInfoData> modules = new ArrayList<ModuleInfoData>();

    /** Gateway name to be used instead of networkTypes for UI display. */
    private String physicalNetworkName;

    /** List of warning ids from network test. */
    private List<Integer> warningList = new ArrayList<>();

    /**
     * Gets the network types.
     *
     * @return the network types
     */
    public final NetworkType getNetworkTypes() {
        return networkTypes;
    }

    /**
     * Sets the network types.
     *
     * @param networkTypes the new network types
     */
    public final void setNetworkTypes(NetworkType networkTypes) {
        this.networkTypes = networkTypes;
    }

    /**
     * Gets the modules.
     *
     * @return the modules
     */
    public final List<ModuleInfoData> getModules() {
        // Returns the live list. Adding through it bypasses the duplicate check in addModule.
        return modules;
    }

    /**
     * Sets the modules.
     *
     * @param modules the new modules
     */
    public final void setModules(List<ModuleInfoData> modules) {
        // The given list is stored as is. Later addModule calls modify it, and a null list makes
        // addModule fail.
        this.modules = modules;
    }

    /**
     * Adds the module.
     *
     * @param moduleInfoData the module
     */
    public final void addModule(ModuleInfoData moduleInfoData) {
        // Duplicates are found with ModuleInfoData.equals by a linear scan. A duplicate is logged
        // and dropped, so the first instance wins.
        if (!modules.contains(moduleInfoData)) {
            modules.add(moduleInfoData);
        } else {
            LOG.warn("Attempted to add duplicated module to toolbox data set (address: {}, name: {})",
                    moduleInfoData.getAddress(), moduleInfoData.getName());
        }
    }

    public String getTranslatedNetworkTypes() {
        return translatedNetworkTypes;
    }

    public void setTranslatedNetworkTypes(String translatedNetworkTypes) {
        this.translatedNetworkTypes = translatedNetworkTypes;
    }

    public final String getPhysicalNetworkName() {
        return physicalNetworkName;
    }

    public final void setPhysicalNetworkName(String physicalNetworkName) {
        this.physicalNetworkName = physicalNetworkName;
    }

    /**
     * Returns the live list of network test warning ids, which are never de-duplicated.
     */
    public List<Integer> getWarningList() {
        return warningList;
    }

    public void setWarningList(List<Integer> warningList) {
        this.warningList = warningList;
    }
}
