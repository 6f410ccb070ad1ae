package com.melbevan.otx.services.vehicle.model;

import java.util.List;
import java.util.Map;

/**
 * A section of a vehicle system: its modules, grouped per complex tool.
 */
public class Section {

    private List<Module> modules;

    private Map<String, List<ModuleGroup>> moduleGroups;

    public List<Module> getModules() {
        return modules;
    }

    /** The module groups of the complex tool; null when it has none here. */
    public List<ModuleGroup> getModuleGroups(String complexToolUid) {
        return moduleGroups == null ? null : moduleGroups.get(complexToolUid);
    }
}
