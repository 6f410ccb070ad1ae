/*
 * A plain bean for one RR sample: integer pressure, ect, vcv, rpm and frt readings with their unit
 * strings, the Signal objects for pressure, ect and frt, a units-changed flag and a FullResult.
 * Setters only assign and getters only return, so every int starts at 0 and every reference at
 * null until set. RrTestData keeps a short list of these.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import com.melbevan.otx.services.vehicle.model.Signal;

public class Rr {

    /**
     * Only stored and returned here; nothing in this class derives it from the unit fields.
     */
    private boolean unitsChanged;
    /**
     * Command and measured pressure share pressureUnit, and each keeps its Signal beside the int
     * value.
     */
    private int commandPressure;
    private Signal commandPressureSignal;

    private int measuredPressure;
    private Signal measuredPressureSignal;

    private String pressureUnit;

    /**
     * ect and frt each have their own unit string and Signal, while vcv has neither.
     */
    private int ect;
    private String ectUnit;
    private Signal ectSignal;

    private int vcv;

    /**
     * rpm has a unit string but no Signal.
     */
    private int rpm;
    private String rpmUnit;

    private int frt;
    private String frtUnit;
    private Signal frtSignal;

    /**
     * A FullResult attached to this sample, separate from the one the application stores through
     * setFullResults.
     */
    private FullResult results;

    public Rr()
    {

    }

    public int getFrt() {
        return frt;
    }

    public void setFrt(final int frt) {
        this.frt = frt;
    }

    public String getFrtUnit() {
        return frtUnit;
    }

    public void setFrtUnit(final String frtUnit) {
        this.frtUnit = frtUnit;
    }

    public int getCommandPressure() {
        return commandPressure;
    }

    public void setCommandPressure(final int commandPressure) {
        this.commandPressure = commandPressure;
    }

    public int getMeasuredPressure() {
        return measuredPressure;
    }

    public void setMeasuredPressure(final int measuredPressure) {
        this.measuredPressure = measuredPressure;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public void setPressureUnit(final String pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    public int getEct() {
        return ect;
    }

    public void setEct(final int ect) {
        this.ect = ect;
    }

    public String getEctUnit() {
        return ectUnit;
    }

    public void setEctUnit(final String ectUnit) {
        this.ectUnit = ectUnit;
    }

    public int getVcv() {
        return vcv;
    }

    public void setVcv(final int vcv) {
        this.vcv = vcv;
    }

    public int getRpm() {
        return rpm;
    }

    public void setRpm(final int rpm) {
        this.rpm = rpm;
    }

    public String getRpmUnit() {
        return rpmUnit;
    }

    public void setRpmUnit(final String rpmUnit) {
        this.rpmUnit = rpmUnit;
    }

    public FullResult getResults() {
        return results;
    }

    /**
     * Keeps the given reference as is, so later changes to that FullResult show through
     * getResults.
     */
    public void setResults(final FullResult results) {
        this.results = results;
    }

    public Signal getCommandPressureSignal() {
        return commandPressureSignal;
    }

    public void setCommandPressureSignal(final Signal commandPressureSignal) {
        this.commandPressureSignal = commandPressureSignal;
    }

    public Signal getMeasuredPressureSignal() {
        return measuredPressureSignal;
    }

    public void setMeasuredPressureSignal(final Signal measuredPressureSignal) {
        this.measuredPressureSignal = measuredPressureSignal;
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

    public boolean isUnitsChanged() {
        return unitsChanged;
    }

    public void setUnitsChanged(final boolean unitsChanged) {
        this.unitsChanged = unitsChanged;
    }
}
