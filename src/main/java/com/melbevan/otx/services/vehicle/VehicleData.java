package com.melbevan.otx.services.vehicle;

import com.melbevan.etis.vehicle.beans.Vehicle;
import com.melbevan.etis.vehicle.beans.evis.EvisData;
import com.melbevan.etis.vehicle.manufacturer.VehicleManufacturer;
import com.melbevan.etis.vehicle.manufacturer.VehicleProgram;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.application.model.ModuleNeutralApplication;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.System;
import com.melbevan.service.vehicle.topology.node.NodeResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything known about the selected vehicle: the vehicle model's description, what its modules
 * answered when it was read, its systems and modules, and the applications that run on it.
 */
public class VehicleData {

    private Vehicle vehicle;

    private EvisData evisData;

    private VehicleManufacturer vehicleManufacturer;

    private VehicleProgram vehicleProgram;

    private boolean mEBVehicle;

    private boolean legacyVehicleSupported;

    private boolean syncLegacySupported;

    private boolean krakenSupported;

    private String graphicId;

    private String cacheCreated;

    private final Set<NodeResponse> vehicleReadCurrentDidList = new HashSet<>();

    private final List<System> systems = new ArrayList<>();

    private final List<Module> modules = new ArrayList<>();

    private final List<Integer> legacyModuleAdresses = new ArrayList<>();

    private final Map<String, Application> applicationsMap = new HashMap<>();

    private final List<ModuleNeutralApplication> filteredModuleNeutralApplications = new ArrayList<>();

    public VehicleData(Vehicle vehicle) {
        this.vehicle = vehicle;
        this.vehicleManufacturer = VehicleManufacturer.fromVin(vehicle.getVin(), true);
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * @return the vehicle model in which the tools record their changes (DID values written) before
     *         it is submitted to the back end; the same model as {@link #getVehicle()}
     */
    public Vehicle getJournaledVehicle() {
        return vehicle;
    }

    public EvisData getEvisData() {
        return evisData;
    }

    public VehicleManufacturer getVehicleManufacturer() {
        return vehicleManufacturer;
    }

    public boolean isVWVehicle() {
        return vehicleManufacturer == VehicleManufacturer.VW;
    }

    /** Whether the maker is JMC or VW, whose vehicles the JV tool forms serve. */
    public boolean isJVVehicle() {
        return vehicleManufacturer == VehicleManufacturer.JMC || vehicleManufacturer == VehicleManufacturer.VW;
    }

    /** The maker's program of the vehicle, for example JMC_V837; null when none applies. */
    public VehicleProgram getVehicleProgram() {
        return vehicleProgram;
    }

    public boolean isMEBVehicle() {
        return mEBVehicle;
    }

    /** Whether only the legacy diagnostic programs serve the vehicle's SYNC module. */
    public boolean isSyncLegacySupported() {
        return syncLegacySupported;
    }

    public void setSyncLegacySupported(boolean syncLegacySupported) {
        this.syncLegacySupported = syncLegacySupported;
    }

    public boolean isLegacyVehicleSupported() {
        return legacyVehicleSupported;
    }

    public boolean isKrakenSupported() {
        return krakenSupported;
    }

    public String getGraphicId() {
        return graphicId;
    }

    public String getCacheCreated() {
        return cacheCreated;
    }

    /** What the modules answered when the vehicle was last read. */
    public Set<NodeResponse> getVehicleReadCurrentDidList() {
        return vehicleReadCurrentDidList;
    }

    public List<System> getSystems() {
        return systems;
    }

    public List<Integer> getLegacyModuleAdresses() {
        return legacyModuleAdresses;
    }

    /** The acronym of the vehicle's module at the address; null when the vehicle has none there. */
    public String getModuleAcronym(int nodeAddress) {
        for (Module module : modules) {
            if (module.getNodeAddress() == nodeAddress) {
                return module.getAcronym();
            }
        }
        return null;
    }

    /** The applications available for the vehicle, by id. */
    public Map<String, Application> getApplicationsMap() {
        return applicationsMap;
    }

    /** The complex tools among the applications. */
    public Collection<Application> getComplexTools() {
        List<Application> tools = new ArrayList<>();
        for (Application application : applicationsMap.values()) {
            if (application.isComplexTool()) {
                tools.add(application);
            }
        }
        return tools;
    }

    public List<ModuleNeutralApplication> getFilteredModuleNeutralApplications() {
        return filteredModuleNeutralApplications;
    }

    public void setEvisData(EvisData evisData) {
        this.evisData = evisData;
    }

    public void setLegacyVehicleSupported(boolean legacyVehicleSupported) {
        this.legacyVehicleSupported = legacyVehicleSupported;
    }

    /** The vehicle's modules as its definition describes them. */
    public List<Module> getModules() {
        return modules;
    }

    /** Replaces what the modules answered when the vehicle was last read. */
    public void setVehicleReadCurrentDidList(Set<NodeResponse> nodeResponses) {
        if (nodeResponses != vehicleReadCurrentDidList) {
            vehicleReadCurrentDidList.clear();
            vehicleReadCurrentDidList.addAll(nodeResponses);
        }
    }
}
