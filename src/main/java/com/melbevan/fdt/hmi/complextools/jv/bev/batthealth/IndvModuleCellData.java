package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

/**
 * This class represents the cell number and voltage represented by individual battery module.
 */
public class IndvModuleCellData {
    private int cellNumber;
    private double voltage;


    /**
     * Both values are kept as given, with no range check on the cell number or the voltage.
     */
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
