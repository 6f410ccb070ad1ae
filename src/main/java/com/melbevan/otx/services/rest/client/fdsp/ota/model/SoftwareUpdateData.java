package com.melbevan.otx.services.rest.client.fdsp.ota.model;

import java.util.List;

/**
 * The modules of the current vehicle with a software update.
 */
public class SoftwareUpdateData {

    private List<String> modules;

    public List<String> getModules() {
        return modules;
    }

    public void setModules(List<String> modules) {
        this.modules = modules;
    }
}
