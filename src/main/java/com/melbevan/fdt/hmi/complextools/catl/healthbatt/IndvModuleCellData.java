/*
 * Pairs one cell's number with its measured voltage; the constructor sets both values and the
 * setters can change them later.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

/**
 * Description - Data class to hold the voltage of a single cell.
 *
 */
public class IndvModuleCellData {

    private int cellNumber;
    private double voltage;

    public IndvModuleCellData(int cellNumber, double voltage) {
        this.cellNumber = cellNumber;
        this.voltage = voltage;
    }

    public int getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(int cellNumber) {
        this.cellNumber = cellNumber;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }


}
