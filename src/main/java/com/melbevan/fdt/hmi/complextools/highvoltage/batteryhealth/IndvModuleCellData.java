package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

/**
 * Description - Data class to hold the voltage and capacity of a single cell of a hybrid battery,
 * with the flags set when the cell is outside its module's average.
 */
public class IndvModuleCellData {

    private int cellNumber;
    private double voltage;
    private double capacity;
    private boolean capacityBelowModuleAverage;
    private boolean voltageExceedsModuleAverage;

    public IndvModuleCellData(int cellNumber, double voltage, double capacity) {
        this.cellNumber = cellNumber;
        this.voltage = voltage;
        this.capacity = capacity;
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
