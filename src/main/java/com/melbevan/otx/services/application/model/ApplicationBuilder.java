package com.melbevan.otx.services.application.model;

import com.melbevan.etis.vehicle.diagnostics.model.OTXFunctionType;

/**
 * Builds applications.
 */
public class ApplicationBuilder {

    private final String procUid;
    private final String uid;
    private final String resourceUid;
    private String title;
    private OTXFunctionType functionType;
    private boolean offline;

    /**
     * @param procUid the uid of the application's procedure
     * @param uid the uid of the application
     * @param resourceUid the uid of the resource the application is delivered in
     */
    public ApplicationBuilder(String procUid, String uid, String resourceUid) {
        this.procUid = procUid;
        this.uid = uid;
        this.resourceUid = resourceUid;
    }

    /** A builder for an application known only by its id, with no separate uid or resource. */
    public ApplicationBuilder(String procUid) {
        this(procUid, null, null);
    }

    public ApplicationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ApplicationBuilder setFunctionType(OTXFunctionType functionType) {
        this.functionType = functionType;
        return this;
    }

    public ApplicationBuilder setOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    String getProcUid() {
        return procUid;
    }

    String getUid() {
        return uid;
    }

    String getResourceUid() {
        return resourceUid;
    }

    String getTitle() {
        return title;
    }

    OTXFunctionType getFunctionType() {
        return functionType;
    }

    boolean isOffline() {
        return offline;
    }

    public ComplexToolApplication buildComplexToolApplication() {
        return new ComplexToolApplication(this);
    }

    public VehicleIDApplication buildVehicleIDApplication() {
        return new VehicleIDApplication(this);
    }

    /** The vehicle identification, which runs as a complex tool. */
    public ComplexToolApplication buildComplexVehicleIDApplication() {
        return new ComplexToolApplication(this);
    }
}
