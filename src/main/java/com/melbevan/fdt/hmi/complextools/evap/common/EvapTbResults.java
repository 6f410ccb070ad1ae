/*
 * Holds one sample of evaporative-system test readings: six EvapTbPids values, an elapsed timer,
 * status and result text, and attached fuel tank pressure data, each set and read through plain
 * accessors with no validation. Equality and hashing rest only on the six readings and the timer,
 * so instances differing only in status, cpvCheckResult or fuelTankPressureData compare equal and
 * hash alike.
 */
package com.melbevan.fdt.hmi.complextools.evap.common;

/**
 * This class represents, All the Evaptb Pids
 */
public class EvapTbResults implements Comparable<EvapTbResults>{
    private EvapTbPids evapCv;
    private EvapTbPids evapCp;
    private EvapTbPids rpm;
    private EvapTbPids ftpV;
    private EvapTbPids ftpP;
    private EvapTbPids vbv;
    /**
     * Part of equals and hashCode, unlike the three fields below it.
     */
    private long timer;
    /**
     * Not used by equals or hashCode, so changing it leaves an instance's place in hash-based
     * collections unchanged.
     */
    private String status;
    private String cpvCheckResult;

    private FuelTankPressureData fuelTankPressureData;

    public EvapTbPids getEvapCv() {
        return evapCv;
    }

    public void setEvapCv(EvapTbPids evapCv) {
        this.evapCv = evapCv;
    }

    public EvapTbPids getEvapCp() {
        return evapCp;
    }

    public void setEvapCp(EvapTbPids evapCp) {
        this.evapCp = evapCp;
    }

    public EvapTbPids getRpm() {
        return rpm;
    }

    public void setRpm(EvapTbPids rpm) {
        this.rpm = rpm;
    }

    public EvapTbPids getFtpV() {
        return ftpV;
    }

    public void setFtpV(EvapTbPids ftpV) {
        this.ftpV = ftpV;
    }

    public EvapTbPids getFtpP() {
        return ftpP;
    }

    public void setFtpP(EvapTbPids ftpP) {
        this.ftpP = ftpP;
    }

    public EvapTbPids getVbv() {
        return vbv;
    }

    public void setVbv(EvapTbPids vbv) {
        this.vbv = vbv;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCpvCheckResult() {
        return cpvCheckResult;
    }

    public void setCpvCheckResult(String result) {
        this.cpvCheckResult = result;
    }

    public FuelTankPressureData getFuelTankPressureData() {
        return fuelTankPressureData;
    }

    public void setFuelTankPressureData(FuelTankPressureData fuelTankPressureData) {
        this.fuelTankPressureData = fuelTankPressureData;
    }

    @Override
    public int compareTo(EvapTbResults other) {
        return 0;
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Object#hashCode() */
    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over evapCp, evapCv, ftpV, ftpP, rpm, timer and vbv in that
        // order, starting from 1; a null reading contributes 0 and int overflow simply wraps.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((evapCp == null) ? 0 : evapCp.hashCode());
        result = prime * result + ((evapCv == null) ? 0 : evapCv.hashCode());
        result = prime * result + ((ftpV == null) ? 0 : ftpV.hashCode());
        result = prime * result + ((ftpP == null) ? 0 : ftpP.hashCode());
        result = prime * result + ((rpm == null) ? 0 : rpm.hashCode());
        // Folds the long timer into an int by XOR-ing its high and low halves; for timer 2^32 + 2
        // the high half 1 and low half 2 give 3.
        result = prime * result + (int) (timer ^ (timer >>> 32));
        result = prime * result + ((vbv == null) ? 0 : vbv.hashCode());
        return result;
    }

    /* (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals a plain EvapTbResults even
        // with identical fields.
        if (getClass() != obj.getClass())
            return false;
        EvapTbResults other = (EvapTbResults) obj;
        // Each reading must be null on both sides or equal by EvapTbPids.equals; the first
        // mismatch returns false at once.
        if (evapCp == null) {
            if (other.evapCp != null)
                return false;
        } else if (!evapCp.equals(other.evapCp))
            return false;
        if (evapCv == null) {
            if (other.evapCv != null)
                return false;
        } else if (!evapCv.equals(other.evapCv))
            return false;
        if (ftpV == null) {
            if (other.ftpV != null)
                return false;
        } else if (!ftpV.equals(other.ftpV))
            return false;
        if (ftpP == null) {
            if (other.ftpP != null)
                return false;
        } else if (!ftpP.equals(other.ftpP))
            return false;
        if (rpm == null) {
            if (other.rpm != null)
                return false;
        } else if (!rpm.equals(other.rpm))
            return false;
        if (timer != other.timer)
            return false;
        if (vbv == null) {
            if (other.vbv != null)
                return false;
        } else if (!vbv.equals(other.vbv))
            return false;
        // Reached only when all six readings and the timer match; status, cpvCheckResult and
        // fuelTankPressureData are never compared, which keeps equals consistent with hashCode.
        return true;
    }


}
