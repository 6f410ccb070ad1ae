/*
 * Pairs a thermistor position with its reading, with value equality over both and an ordering by
 * position, then reading, then hash code.
 */
package com.melbevan.fdt.hmi.complextools.healthbatt;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ThermistorData implements Comparable<ThermistorData> {
    private double therm;
    private int thermNum;

    public ThermistorData(int position, double value) {
        thermNum = position;
        therm = value;
    }

    /**
     * Position wins over reading: (1, 30.5) sorts before (2, 20.0) because 1 < 2, and the reading
     * decides only between equal positions.
     */
    @Override
    public int compareTo(ThermistorData o) {
        return new CompareToBuilder().append(thermNum, o.thermNum).append(therm, o.therm)
                .append(hashCode(), o.hashCode()).toComparison();
    }

    public double getThermVal() {
        return therm;
    }

    public void setThermVal(double therm) {
        this.therm = therm;
    }

    public int getThermNum() {
        return thermNum;
    }

    public void setThermNum(int thermNum) {
        this.thermNum = thermNum;
    }

    /**
     * Built from the same two fields as equals, so the two methods must change together.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(therm)
                .append(thermNum)
                .toHashCode();
    }

    /**
     * Rejects subclasses through the exact class check and compares the reading by its double bit
     * pattern, so NaN matches NaN.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return Boolean.TRUE;
        }
        if (obj == null) {
            return Boolean.FALSE;
        }
        if (getClass() != obj.getClass()) {
            return Boolean.FALSE;
        }
        ThermistorData objData = (ThermistorData) obj;
        return new EqualsBuilder()
                .append(therm, objData.therm)
                .append(thermNum, objData.thermNum)
                .isEquals();
    }
}
