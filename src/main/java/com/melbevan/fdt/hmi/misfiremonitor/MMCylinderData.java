/*
 * Groups one sample's per-cylinder records with mean RPM, load and pedal data, plus a freeze flag
 * and an integer index that take no part in equality. equals and hashCode both cover the cylinder
 * list, RPM, load and pedal, so samples with matching contents are equal. compareTo orders by hash
 * code alone.
 */
package com.melbevan.fdt.hmi.misfiremonitor;

import com.melbevan.fdt.hmi.powerbalance.RPMData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * Holds rotation control data which includes cylinder information and mean rpm
 * value
 * 
 */
public class MMCylinderData implements Comparable<MMCylinderData> {
	private List<CylinderData> cylinderData;
	private RPMData meanRPM;
	/**
	 * Starts false and is left out of equals and hashCode, so freezing a sample never changes its
	 * equality or hash.
	 */
	private boolean freezeDataUpdate = false;
	private int acValueInd;
	
	private XLoadData load;//cylinder load
	private XPedalData pedal;//pedal value
	
	public List<CylinderData> getCylinderData() {
		return cylinderData;
	}

	public void setCylinderData(List<CylinderData> cylinderData) {
		this.cylinderData = cylinderData;
	}

	public RPMData getMeanRPM() {
		return meanRPM;
	}

	public void setMeanRPM(RPMData meanRPM) {
		this.meanRPM = meanRPM;
	}

	/**
	 * Starts with an empty list so getCylinderData is non-null; the two-argument constructor
	 * stores whatever list reference it is given, including null.
	 */
	public MMCylinderData() {
		cylinderData = new ArrayList<CylinderData>();
	}

	public MMCylinderData(List<CylinderData> cylinderData, RPMData meanRPM) {
		this.cylinderData = cylinderData;
		this.meanRPM = meanRPM;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, which keeps equal objects hashing alike.
		return new HashCodeBuilder()
				.append(cylinderData)
				.append(meanRPM)
				.append(load)
				.append(pedal)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MMCylinderData other = (MMCylinderData) obj;
		return new EqualsBuilder()
				.append(cylinderData, other.cylinderData)
				.append(meanRPM, other.meanRPM)
				.append(load,other.load)
				.append(pedal,other.pedal)
				.isEquals();
	}

	/**
	 * Because only hash codes are compared, two unequal samples whose hashes collide compare as 0,
	 * and a sorted set would keep just one of them.
	 */
	@Override
	public int compareTo(MMCylinderData o) {
		return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
	}
	

	public void setFreezeDataUpdate(boolean freezeDataUpdate) {
		this.freezeDataUpdate = freezeDataUpdate;	
	}

	public boolean getFreezeDataUpdate() {
		return freezeDataUpdate;
	}

	public int getAcValueInd() {
		return acValueInd;
	}

	public void setAcValueInd(int acValueInd) {
		this.acValueInd = acValueInd;
	}

	public XLoadData getLoad() {
		return load;
	}

	public void setLoad(XLoadData load) {
		this.load = load;
	}

	public XPedalData getPedal() {
		return pedal;
	}

	public void setPedal(XPedalData pedal) {
		this.pedal = pedal;
	}
}
