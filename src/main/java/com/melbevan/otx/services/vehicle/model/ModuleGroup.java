package com.melbevan.otx.services.vehicle.model;

import java.util.List;

/**
 * Modules grouped together for a complex tool.
 */
public class ModuleGroup {

    private List<Module> modules;

    private String title;

    private String moidref;

    public List<Module> getModules() {
        return modules;
    }

    public String getTitle() {
        return title;
    }

    /** The reference of the group's definition. */
    public String getMoidref() {
        return moidref;
    }

    /** @return the group's first module at the node address; null when it has none there */
    public Module getModule(int nodeAddress) {
        for (Module module : modules) {
            if (module.getNodeAddress() == nodeAddress) {
                return module;
            }
        }
        return null;
    }
}
