package com.melbevan.otx.services.vehicle.model;

/**
 * A named module parameter of the vehicle model.
 */
public class Parameter {

    private String id;

    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
