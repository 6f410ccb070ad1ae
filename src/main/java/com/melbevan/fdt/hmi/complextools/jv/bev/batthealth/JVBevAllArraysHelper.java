package com.melbevan.fdt.hmi.complextools.jv.bev.batthealth;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Class containing the other remaining single did outputs:
 * 
 * abr_battHealthChecksum maxCellVoltage minCellVoltage becmBattDisplay bevVersion
 * 
 */

public class JVBevAllArraysHelper implements Comparable<JVBevAllArraysHelper> {

    // Checksum of the battery health results.
    private String checksum;

    // Maximum cell voltage over all connected modules.
    private double maxCellVoltage;

    // Minimum cell voltage over all connected modules.
    private double minCellVoltage;

    // Version Number
    private String becmBattDisplayBevVersion;

    @Override
    public int hashCode() {
        // HashCodeBuilder hashes the doubles by their bit patterns, which keeps it in step with
        // the comparison in equals.
        return new HashCodeBuilder().append(checksum).append(maxCellVoltage)
                .append(minCellVoltage).append(becmBattDisplayBevVersion).toHashCode();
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
        final JVBevAllArraysHelper comb = (JVBevAllArraysHelper) obj;
        // EqualsBuilder compares doubles by bit pattern, so NaN equals NaN, while 0.0 and -0.0
        // differ. No tolerance is applied to the voltages.
        return new EqualsBuilder().append(checksum, comb.checksum)
                .append(maxCellVoltage, comb.maxCellVoltage).append(minCellVoltage, comb.minCellVoltage)
                .append(becmBattDisplayBevVersion, comb.becmBattDisplayBevVersion).isEquals();
    }

    @Override
    public int compareTo(JVBevAllArraysHelper o) {
        return new CompareToBuilder().append(checksum, o.checksum)
                .append(maxCellVoltage, o.maxCellVoltage).append(minCellVoltage, o.minCellVoltage)
                .append(hashCode(), o.hashCode()).toComparison();
    }

    /**
     * @return the checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * @param checksum the checksum to set
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * @return the maxCellVoltage
     */
    public double getMaxCellVoltage() {
        return maxCellVoltage;
    }

    /**
     * @param maxCellVoltage the maxCellVoltage to set
     */
    public void setMaxCellVoltage(double maxCellVoltage) {
        // Nothing checks that maxCellVoltage stays at or above minCellVoltage.
        this.maxCellVoltage = maxCellVoltage;
    }

    /**
     * @return the minCellVoltage
     */
    public double getMinCellVoltage() {
        return minCellVoltage;
    }

    /**
     * @param minCellVoltage the minCellVoltage to set
     */
    public void setMinCellVoltage(double minCellVoltage) {
        this.minCellVoltage = minCellVoltage;
    }

    /**
     * @return the becmBattDisplayBevVersion
     */
    public String getBecmBattDisplayBevVersion() {
        return becmBattDisplayBevVersion;
    }

    /**
     * @param becmBattDisplayBevVersion the becmBattDisplayBevVersion to set
     */
    public void setBecmBattDisplayBevVersion(String becmBattDisplayBevVersion) {
        this.becmBattDisplayBevVersion = becmBattDisplayBevVersion;
    }

}
