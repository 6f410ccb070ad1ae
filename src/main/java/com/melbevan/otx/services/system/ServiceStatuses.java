/*
 * Wraps the list of per-service statuses in an SDSC response. The list starts empty, the getter
 * returns the live list rather than a copy, and the setter replaces it outright.
 */
package com.melbevan.otx.services.system;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses of the back-end services.
 */
public class ServiceStatuses {

    private List<ServiceStatus> serviceStatusesList = new ArrayList<>();

    public List<ServiceStatus> getServiceStatusesList() {
        return serviceStatusesList;
    }

    public void setServiceStatusesList(List<ServiceStatus> serviceStatusesList) {
        this.serviceStatusesList = serviceStatusesList;
    }
}
