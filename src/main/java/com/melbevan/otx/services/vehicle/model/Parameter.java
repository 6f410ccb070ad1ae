package com.melbevan.otx.services.vehicle.model;

/**
 * A named module parameter of the vehicle model.
 */
public class Parameter {

    private String id;

    private String value;

    public Parameter() {
    }

    /**
     * @param type the value's type as the definition names it, e.g. "String"; values are kept as
     *            text, so it is not kept
     */
    public Parameter(String id, String type, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
