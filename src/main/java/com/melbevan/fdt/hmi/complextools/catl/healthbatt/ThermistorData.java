/*
 * Holds one thermistor reading: its number, its measured value and three flags, all set together
 * in the constructor and changeable through setters. The flags are stored as given and are not
 * derived from the value here. The natural ordering, equals and hashCode use the same five fields,
 * so sorting and hashing agree on which readings match.
 */
package com.melbevan.fdt.hmi.complextools.catl.healthbatt;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ThermistorData implements Comparable<ThermistorData>{
		
	    /**
	     * Exposed as getThermVal and setThermVal.
	     */
	    private double therm; //thermistor value
	    private int thermNum; // thermistor number
	    private boolean thermThresholdExceeds;
	    private boolean thermExceedsMaxOrMin;
	    private boolean thermThresholdExceedsFromMedian;
	    	
	    /**
	     * Takes the thermistor number first and the value second, the reverse of the field order
	     * above. Because this constructor is declared, the class has no no-argument constructor.
	     */
	    public ThermistorData(int thermNum, double therm, boolean thermThresholdExceeds,
			boolean thermExceedsMaxOrMin, boolean thermThresholdExceedsFromMedian) {
		this.thermNum = thermNum;
		this.therm = therm;
		this.thermThresholdExceeds = thermThresholdExceeds;
		this.thermExceedsMaxOrMin = thermExceedsMaxOrMin;
		this.thermThresholdExceedsFromMedian = thermThresholdExceedsFromMedian;
	}
		
	@Override	
	public int compareTo(ThermistorData o) {
	   // Sorts by thermistor number first, so thermistor 1 reading 40.0 comes before thermistor 2
	   // reading 10.0. The value, and then the three flags with false before true, only break
	   // ties.
	   return new CompareToBuilder()
	           .append(thermNum, o.thermNum)
	           .append(therm, o.therm)
	           .append(thermThresholdExceeds, o.thermThresholdExceeds)
	           .append(thermExceedsMaxOrMin, o.thermExceedsMaxOrMin)
	           .append(thermThresholdExceedsFromMedian, o.thermThresholdExceedsFromMedian)
	           .toComparison();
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
	
	public boolean isThermThresholdExceeds() {
		return thermThresholdExceeds;
	}
	public void setThermThresholdExceeds(boolean thermThresholdExceeds) {
		this.thermThresholdExceeds = thermThresholdExceeds;
	}
	public boolean isThermExceedsMaxOrMin() {
		return thermExceedsMaxOrMin;
	}
	public void setThermExceedsMaxOrMin(boolean thermExceedsMaxOrMin) {
		this.thermExceedsMaxOrMin = thermExceedsMaxOrMin;
	}
	public boolean isThermThresholdExceedsFromMedian() {
		return thermThresholdExceedsFromMedian;
	}
	public void setThermThresholdExceedsFromMedian(boolean thermThresholdExceedsFromMedian) {
		this.thermThresholdExceedsFromMedian = thermThresholdExceedsFromMedian;
	}

	@Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(this.therm)
            .append(this.thermNum)
            .append(this.thermExceedsMaxOrMin)
            .append(this.thermThresholdExceeds)
            .append(this.thermThresholdExceedsFromMedian)
            .toHashCode();
    }
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		ThermistorData arrayData = (ThermistorData) obj;
        // EqualsBuilder compares the two doubles by their bit patterns rather than with ==.
        return new EqualsBuilder()
                .append(therm, arrayData.therm)
                .append(thermNum, arrayData.thermNum)
                .append(thermThresholdExceeds, arrayData.thermThresholdExceeds)
                .append(thermExceedsMaxOrMin, arrayData.thermExceedsMaxOrMin)
                .append(thermThresholdExceedsFromMedian, arrayData.thermThresholdExceedsFromMedian)
                .isEquals();
	}
	

	

}
