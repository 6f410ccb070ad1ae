package com.melbevan.fdt.hmi.powerbalance;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One power-balance sample: per-cylinder values, mean crank RPM and status flags.
 */
public class PBCylinderData implements Comparable<PBCylinderData> {
	/**
	 * A {@link List} of {@link CylinderData} objects that holds the UUT cylinder
	 * number and the cycle number.
	 */
	private List<CylinderData> cylinderData;

	/**
	 * The RPM value of the UUT
	 */
	private RPMData meanCrankRPM;
	
	/**
	 * Substituted Data Status
	 */
	private boolean isSubstituted;
	
	/**
	 * Freeze data update flag
	 */
	private boolean freezeDataUpdate;
	
	/**
	 * AC Value Indicator
	 */
	private int acValueInd;
	/**
	 * Cylinder Deactivation status 
	 */
	private boolean cylDeacOn;

	/**
	 * @return the cylinderData
	 */
	public List<CylinderData> getCylinderData() {
		return cylinderData;
	}

	/**
	 * @param cylinderData
	 *            the cylinderData to set
	 */
	public void setCylinderData(List<CylinderData> cylinderData) {
		this.cylinderData = cylinderData;
	}

	/**
	 * @return the meanCrankRPM
	 */
	public RPMData getMeanCrankRPM() {
		return meanCrankRPM;
	}

	/**
	 * @param meanCrankRPM
	 *            the meanCrankRPM to set
	 */
	public void setMeanCrankRPM(RPMData meanCrankRPM) {
		this.meanCrankRPM = meanCrankRPM;
	}

	/**
	 * Constructor of {@link PBCylinderData} with an empty cylinder data list.
	 */
	public PBCylinderData() {
		super();
		this.isSubstituted = false;
		this.freezeDataUpdate = false;
		// Starts with an empty, mutable list, so clearObjects and callers can work with it
		// immediately.
		this.cylinderData = new ArrayList<CylinderData>();
	}
	/**
	 * Constructors of {@link PBCylinderData}.
	 * 
	 * @param cylinderData
	 * @param meanCrankRPM
	 */
	public PBCylinderData(final List<CylinderData> cylinderData,
			final RPMData meanCrankRPM) {
		super();
		// The list is kept by reference, so later changes by the caller show here. A null list
		// makes clearObjects throw NullPointerException. The flags keep their Java defaults.
		this.cylinderData = cylinderData;
		this.meanCrankRPM = meanCrankRPM;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Only cylinderData and meanCrankRPM are hashed. Keep this in step with equals.
		return new HashCodeBuilder()
				.append(cylinderData).append(meanCrankRPM)
				.toHashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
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

		PBCylinderData other = (PBCylinderData) obj;

		// The status flags, acValueInd and cylDeacOn take no part in equality.
		return new EqualsBuilder()
				.append(cylinderData, other.cylinderData)
				.append(meanCrankRPM, other.meanCrankRPM).isEquals();
	}

	@Override
	public int compareTo(PBCylinderData o) {
		return new CompareToBuilder().append(hashCode(), o.hashCode()).toComparison();
	}
	
	/**
	 * Substituted Data Status
	 * @param status
	 */
    public void setSubstitutedStatus(final boolean status){
    	this.isSubstituted = status;
    }
    
    public boolean getSubstitutedStatus(){
    	return this.isSubstituted;
    }
    
    
    /**
     * Sets freeze data update status
     * @param freezeData
     */
    public void setFreezeDataUpdate(final boolean freezeData){
    	this.freezeDataUpdate = freezeData;
    }
    
    public boolean getFreezeDataUpdate(){
    	return this.freezeDataUpdate;
    }


    /**
     * AC Value Indicator
     */
	public int getAcValueInd() {
		return acValueInd;
	}

	public void setAcValueInd(int acValueInd) {
		this.acValueInd = acValueInd;
	}

    /**
     * Provides cylinder deactivation status
     */
	public boolean getCylinderDeactivation() {
		return cylDeacOn;
	}

	public void setCylinderDeactivation(boolean cylDeactivation) {
		this.cylDeacOn = cylDeactivation;
	}

	/**
	 * Clears the held cylinder data and RPM value
	 */
	public void clearObjects(){
		// Clears the shared list in place, so a list obtained earlier from getCylinderData is
		// emptied too. getMeanCrankRPM returns null afterwards.
		this.cylinderData.clear();
		this.meanCrankRPM = null;
	}
}
