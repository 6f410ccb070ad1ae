package com.melbevan.etis.vehicle.beans.evis;

/**
 * The odometer reading reported for a vehicle.
 */
public class OdometerReading {

    private String decodedValue;

    public OdometerReading() {
    }

    public OdometerReading(String decodedValue) {
        this.decodedValue = decodedValue;
    }

    /** The reading as a decimal number, in kilometres. */
    public String getDecodedValue() {
        return decodedValue;
    }
}
