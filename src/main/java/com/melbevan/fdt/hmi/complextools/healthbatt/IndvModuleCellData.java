/*
 * Holds one cell's readings, fixed at construction, alongside three comparison flags that stay
 * settable afterwards. It has no equals or hashCode of its own, so instances compare by identity.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

/**
 * Description - Data class to hold the voltage, capacity and state of charge of a single cell, with
 * the flags set when the cell is outside its module's average.
 */
public class IndvModuleCellData {

    /**
     * The cell number and the three readings below have getters only, so they keep their
     * constructor values for the object's whole life.
     */
    private int cellNumber;
    private double voltage;
    private double capacity;
    private double stateOfCharge;
    private boolean stateOfChargeBelowModuleAverage;
    private boolean capacityBelowModuleAverage;
    /**
     * Left out of the constructor, so it reads false until setVoltageExceedsModuleAverage is
     * called.
     */
    private boolean voltageExceedsModuleAverage;

    /**
     * The two trailing booleans sit side by side, so passing them in swapped order still compiles;
     * no range or sign checks are made on the readings.
     */
    public IndvModuleCellData(int cellNumber, double voltage, double capacity, double stateOfCharge,
            boolean stateOfChargeBelowModuleAverage, boolean capacityBelowModuleAverage) {
        this.cellNumber = cellNumber;
        this.voltage = voltage;
        this.capacity = capacity;
        this.stateOfCharge = stateOfCharge;
        this.stateOfChargeBelowModuleAverage = stateOfChargeBelowModuleAverage;
        this.capacityBelowModuleAverage = capacityBelowModuleAverage;
    }

    public int getCellNumber() {
        return cellNumber;
    }

    public double getVoltage() {
        return voltage;
    }

    public double getCapacity() {
        return capacity;
    }

    public double getStateOfCharge() {
        return stateOfCharge;
    }

    public boolean isStateOfChargeBelowModuleAverage() {
        return stateOfChargeBelowModuleAverage;
    }

    public void setStateOfChargeBelowModuleAverage(boolean stateOfChargeBelowModuleAverage) {
        this.stateOfChargeBelowModuleAverage = stateOfChargeBelowModuleAverage;
    }

    public boolean isCapacityBelowModuleAverage() {
        return capacityBelowModuleAverage;
    }

    public void setCapacityBelowModuleAverage(boolean capacityBelowModuleAverage) {
        this.capacityBelowModuleAverage = capacityBelowModuleAverage;
    }

    public boolean isVoltageExceedsModuleAverage() {
        return voltageExceedsModuleAverage;
    }

    public void setVoltageExceedsModuleAverage(boolean voltageExceedsModuleAverage) {
        this.voltageExceedsModuleAverage = voltageExceedsModuleAverage;
    }
}
