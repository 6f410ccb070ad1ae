package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.otx.services.vehicle.model.Module;

/**
 * A module and the test the user selected for it; a null module with the test id "AllCMDTCs"
 * selects the all-modules continuous DTC test.
 */
public class ModuleTestSelect {

    private final Module module;

    private final String testId;

    public ModuleTestSelect(Module module, String testId) {
        this.module = module;
        this.testId = testId;
    }

    public Module getModule() {
        return module;
    }

    public String getTestId() {
        return testId;
    }
}
