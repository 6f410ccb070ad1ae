package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

/**
 * This is to get data for modules. AncillaryDidCollection class has three field - name of the did like (Total Charge,
 * Total Discharge, Total Energy Throughput, Total Net Energy Out) respective value, unit.
 *
 */
public class AncillaryDidCollection {
    
    /**
     * Nothing is set at construction: the names are null and didValue is 0.0 until the setters
     * run, so an entry that was never filled reads as zero.
     */
    private String didName;
    private double didValue;
    private String unit;
    
    /**
     * @return the didName
     */
    public String getDidName() {
        return didName;
    }
    /**
     * @param didName the didName to set
     */
    public void setDidName(String didName) {
        this.didName = didName;
    }
    /**
     * @return the didValue
     */
    public double getDidValue() {
        return didValue;
    }
    /**
     * @param didValue the didValue to set
     */
    public void setDidValue(double didValue) {
        this.didValue = didValue;
    }
    /**
     * @return the unit
     */
    public String getUnit() {
        return unit;
    }
    /**
     * @param unit the unit to set
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }
    
}
