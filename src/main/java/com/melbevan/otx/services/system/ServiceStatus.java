package com.melbevan.otx.services.system;

/**
 * The status of one back-end service, such as "UP".
 */
public class ServiceStatus {

    private String service;
    private String status;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
