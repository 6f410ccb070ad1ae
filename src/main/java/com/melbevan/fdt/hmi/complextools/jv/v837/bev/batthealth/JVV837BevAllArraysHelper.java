/*
 * Keeps the summary values for one result set: a checksum, the highest and lowest cell voltages
 * and a version string, filled in through setters after the empty constructor runs. Equality and
 * hashing use all four fields, while ordering compares the checksum, then the highest and the
 * lowest voltage, and finally the hash code.
 */
package com.melbevan.fdt.hmi.complextools.jv.v837.bev.batthealth;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Summary values kept beside the module data: a checksum, the highest and lowest cell voltages,
 * and a version string.
 */
public class JVV837BevAllArraysHelper implements Comparable<JVV837BevAllArraysHelper>{
    private String checksum;
	private double maxCellVoltage;
	private double minCellVoltage;
	private String becmBattDisplayBevVersion;

    /**
     * Both strings start null and both voltages 0.0 until the setters run.
     */
    public JVV837BevAllArraysHelper() {
        
    }

    /**
     * Covers the four fields, so helpers with equal fields hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this.checksum);
        // Doubles hash from their bit pattern, which matches how equals compares them.
        hcb.append(this.maxCellVoltage);
        hcb.append(this.minCellVoltage);
        hcb.append(this.becmBattDisplayBevVersion);
        return hcb.toHashCode();
    }

    /**
     * True when the four fields match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        JVV837BevAllArraysHelper comb = (JVV837BevAllArraysHelper) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.checksum, comb.checksum);
        // Doubles are compared by bit pattern, so two NaN values match while 0.0 and -0.0 do not.
        eb.append(this.maxCellVoltage, comb.maxCellVoltage);
        eb.append(this.minCellVoltage, comb.minCellVoltage);
		eb.append(this.becmBattDisplayBevVersion, comb.becmBattDisplayBevVersion);
        return eb.isEquals();
    }

    public String getChecksum() {
        return this.checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

	public double getMaxCellVoltage() {
		return this.maxCellVoltage;
	}

	public void setMaxCellVoltage(double maxCellVoltage) {
		this.maxCellVoltage = maxCellVoltage;
	}

	public double getMinCellVoltage() {
		return this.minCellVoltage;
	}

	public void setMinCellVoltage(double minCellVoltage) {
		this.minCellVoltage = minCellVoltage;
	}

	public String getBecmBattDisplayBevVersion() {
		return this.becmBattDisplayBevVersion;
	}

	public void setBecmBattDisplayBevVersion(String becmBattDisplayBevVersion) {
		this.becmBattDisplayBevVersion = becmBattDisplayBevVersion;
	}

    @Override
    public int compareTo(JVV837BevAllArraysHelper o) {
        // A null checksum sorts before any non-null one; the version string takes part only
        // through the hash code tie-break.
        return new CompareToBuilder().append(checksum, o.checksum)
                .append(maxCellVoltage, o.maxCellVoltage).append(minCellVoltage, o.minCellVoltage)
                .append(hashCode(), o.hashCode()).toComparison();
    }
}
