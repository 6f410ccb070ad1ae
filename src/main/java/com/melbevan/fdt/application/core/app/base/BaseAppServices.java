package com.melbevan.fdt.application.core.app.base;

import com.melbevan.fdt.application.core.tools.framework.ModulesAndSystems;
import com.melbevan.fdt.hmi.core.application.HmiComplexToolApplication;
import com.melbevan.otx.api.complextool.exceptions.ComplexToolException;
import com.melbevan.otx.services.application.model.Application;
import com.melbevan.otx.services.vehicle.model.Module;
import com.melbevan.otx.services.vehicle.model.ModuleGroup;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of a tool implementation that talks to the vehicle through the remote diagnostics service
 * instead of its own comms: holds the complex tool application that runs the tool.
 */
public class BaseAppServices {

    private static final Logger LOG = LoggerFactory.getLogger(BaseAppServices.class);

    private HmiComplexToolApplication<?> complexToolApplication;

    private ArrayList<Module> selectedModules = new ArrayList<>();

    private List<ModuleGroup> selectedModuleGroups = new ArrayList<>();

    public void setComplexToolApplication(final HmiComplexToolApplication<?> complexToolApplication) {
        this.complexToolApplication = complexToolApplication;
    }

    public HmiComplexToolApplication<?> getComplexToolApplication() {
        return complexToolApplication;
    }

    /** @return the application the tool runs as; null when none is running */
    public Application getApplication() {
        if (complexToolApplication != null) {
            try {
                return complexToolApplication.getApplication();
            } catch (ComplexToolException e) {
                LOG.debug("No running application", e);
            }
        }
        return null;
    }

    public ModulesAndSystems getModulesAndSystems() {
        return new ModulesAndSystems(getApplication());
    }

    public ArrayList<Module> getSelectedModules() {
        return selectedModules;
    }

    public void setSelectedModules(final List<Module> selectedModules) {
        this.selectedModules = new ArrayList<>(selectedModules);
    }

    public List<ModuleGroup> getSelectedModuleGroups() {
        return selectedModuleGroups;
    }

    /** Keeps the module groups among the given selection. */
    public void setSelectedModuleGroups(final List<Object> selectedModuleGroups) {
        this.selectedModuleGroups = new ArrayList<>();
        for (Object moduleGroup : selectedModuleGroups) {
            if (moduleGroup instanceof ModuleGroup) {
                this.selectedModuleGroups.add((ModuleGroup) moduleGroup);
            }
        }
    }
}
