package com.melbevan.otx.services.vehicle.model;

/**
 * What the connected vehicle service knows of a vehicle: whether it sends diagnostics data.
 */
public class CVMetaData {

    private boolean fdrsDiagnostics;

    public boolean isFdrsDiagnostics() {
        return fdrsDiagnostics;
    }

    public void setFdrsDiagnostics(boolean fdrsDiagnostics) {
        this.fdrsDiagnostics = fdrsDiagnostics;
    }
}
