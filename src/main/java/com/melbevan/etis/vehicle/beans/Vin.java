package com.melbevan.etis.vehicle.beans;

/**
 * The VIN of a vehicle, with the description the vehicle model gives it.
 */
public class Vin {

    private String vin;

    private String description;

    /** For the JSON reader. */
    private Vin() {
    }

    public Vin(String vin) {
        this.vin = vin;
    }

    public Vin(String vin, String description) {
        this.vin = vin;
        this.description = description;
    }

    public String getVin() {
        return vin;
    }

    public String getDescription() {
        return description;
    }
}
