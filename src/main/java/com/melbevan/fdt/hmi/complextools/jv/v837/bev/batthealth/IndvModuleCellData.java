/*
 * Mutable holder that pairs a cell number with a voltage. Both values are set in the constructor
 * and can later be replaced through the setters.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

public class IndvModuleCellData {
    private int cellNumber;
	private double voltage;

    public IndvModuleCellData(int cellNumber, double voltage){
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
