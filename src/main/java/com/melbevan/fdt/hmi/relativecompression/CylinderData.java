/*
 * Mutable holder pairing a cylinder number with a double difference value; RCTestData keeps a list
 * of these alongside a mean crank RPM.
 */
package com.melbevan.fdt.hmi.relativecompression;

public class CylinderData {
    
    private int cylNumber;
    private double cyldiff;
    
    public int getCylNumber() {
        return cylNumber;
    }
    public void setCylNumber(int cylNumber) {
        this.cylNumber = cylNumber;
    }
    public double getCyldiff() {
        return cyldiff;
    }
    public void setCyldiff(double cyldiff) {
        this.cyldiff = cyldiff;
    }

}
