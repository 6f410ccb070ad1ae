/*
 * Holds the checksum and the highest and lowest cell voltages attached to a CatlAllArrays. Its
 * equals and hashCode feed into those of CatlAllArrays, so changing a field here changes the
 * equality and hash of the owning object.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Description - Data class to hold additional fields used in all the battery data
 * from all battery arrays.
 *
 */
public class CatlAllArraysHelper implements Comparable<CatlAllArraysHelper> {

    private String checksum;
    private double maxCellVoltage;
    private double minCellVoltage;

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping hashCode consistent with it.
        return new HashCodeBuilder()
                .append(this.checksum)
                .append(this.maxCellVoltage)
                .append(this.minCellVoltage)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CatlAllArraysHelper comb = (CatlAllArraysHelper) obj;

        // EqualsBuilder compares doubles by their bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 differ.
        return new EqualsBuilder()
            .append(this.checksum, comb.checksum)
            .append(this.maxCellVoltage,comb.maxCellVoltage)
            .append(this.minCellVoltage,comb.minCellVoltage)
              .isEquals();
    }

    /**
     * Checksum decides first, lexicographically, with a null checksum sorting before any non-null
     * one; voltages only break ties, max before min. For example, checksums "A" and "B" give a
     * negative result whatever the voltages.
     */
    @Override
    public int compareTo(CatlAllArraysHelper o) {
        return new CompareToBuilder()
            .append(this.checksum, o.checksum)
            .append(this.maxCellVoltage, o.maxCellVoltage)
            .append(this.minCellVoltage, o.minCellVoltage)
            .toComparison();
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public double getMaxCellVoltage() {
        return maxCellVoltage;
    }

    public void setMaxCellVoltage(double maxCellVoltage) {
        this.maxCellVoltage = maxCellVoltage;
    }

    public double getMinCellVoltage() {
        return minCellVoltage;
    }

    public void setMinCellVoltage(double minCellVoltage) {
        this.minCellVoltage = minCellVoltage;
    }

}
