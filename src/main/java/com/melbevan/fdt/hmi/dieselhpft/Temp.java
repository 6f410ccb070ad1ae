/*
 * A plain bean for one temperature sample: current and maximum ect and frt as ints, one unit
 * string for all of them, and Signal objects for ect and frt. Values start at 0 or null and
 * setters only assign; TempTestData keeps a short list of these.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.otx.services.vehicle.model.Signal;

public class Temp {
    
    private int ect;
    private int frt;
    private String unit;
    private int maxEct;
    private int maxFrt;
    private Signal ectSignal;
    private Signal frtSignal;

    public Temp()
    {

    }

    public int getEct() {
        return ect;
    }

    public void setEct(final int ect) {
        this.ect = ect;
    }
    
    public int getMaxEct() {
        return maxEct;
    }

    /**
     * The parameter names ect and frt here set the max fields, not the current ones.
     */
    public void setMaxEct(final int ect) {
        this.maxEct = ect;
    }
    
    public int getMaxFrt() {
        return maxFrt;
    }

    public void setMaxFrt(final int frt) {
        this.maxFrt = frt;
    }

    public int getFrt() {
        return frt;
    }

    public void setFrt(final int frt) {
        this.frt = frt;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(final String unit) {
        this.unit = unit;
    }

    public Signal getEctSignal() {
        return ectSignal;
    }

    public void setEctSignal(final Signal ectSignal) {
        this.ectSignal = ectSignal;
    }

    public Signal getFrtSignal() {
        return frtSignal;
    }

    public void setFrtSignal(final Signal frtSignal) {
        this.frtSignal = frtSignal;
    }

}
