package com.melbevan.service.vehicle.flash;

/**
 * A software part of a module assembly that a procedure installs; a screen lists it by part
 * number.
 */
public class AssemblySoftware {

    private final String partNumber;

    public AssemblySoftware(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }
}
