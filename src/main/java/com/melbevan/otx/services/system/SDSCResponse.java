package com.melbevan.otx.services.system;

/**
 * The answer of the service status check (SDSC) server.
 */
public class SDSCResponse {

    private ServiceStatuses serviceStatuses;

    public ServiceStatuses getServiceStatuses() {
        return serviceStatuses;
    }

    public void setServiceStatuses(ServiceStatuses serviceStatuses) {
        this.serviceStatuses = serviceStatuses;
    }
}
