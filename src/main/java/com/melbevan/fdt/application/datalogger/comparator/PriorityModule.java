package com.melbevan.fdt.application.datalogger.comparator;

import com.melbevan.otx.services.vehicle.model.Module;

/**
 * A module flagged for rapid-rate data together with its DATALOGGER_2A_PRIORITY value, sorted by
 * {@link ModuleComparator}.
 */
public class PriorityModule {

    private final Module module;
    private final String priority;

    public PriorityModule(Module module, String priority) {
        this.module = module;
        this.priority = priority;
    }

    public Module getModule() {
        return module;
    }

    public String getPriority() {
        return priority;
    }
}
