package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

/**
 * Description - Data class to hold an ancillary DID value with its name and unit.
 *
 */
public class AncillaryDidCollection {

    private String didName;
    /**
     * As a primitive double the value is never null and reads 0.0 until setDidValue is called, so
     * an unset value looks like a real zero.
     */
    private double didValue;
    private String unit;

    public String getDidName() {
        return didName;
    }

    public void setDidName(String didName) {
        this.didName = didName;
    }

    public double getDidValue() {
        return didValue;
    }

    public void setDidValue(double didValue) {
        this.didValue = didValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
