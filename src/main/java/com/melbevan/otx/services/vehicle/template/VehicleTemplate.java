package com.melbevan.otx.services.vehicle.template;

/**
 * A vehicle chosen by model and descriptions (year, engine...) instead of by VIN.
 */
public class VehicleTemplate {

    private String model;

    private String description1;

    private String description2;

    public VehicleTemplate() {
    }

    public VehicleTemplate(String model, String description1, String description2) {
        this.model = model;
        this.description1 = description1;
        this.description2 = description2;
    }

    public String getModel() {
        return model;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }
}
