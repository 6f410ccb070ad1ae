package com.melbevan.otx.services.vehicle.model;

import java.util.List;

/**
 * Modules grouped together for a complex tool.
 */
public class ModuleGroup {

    private List<Module> modules;

    public List<Module> getModules() {
        return modules;
    }
}
