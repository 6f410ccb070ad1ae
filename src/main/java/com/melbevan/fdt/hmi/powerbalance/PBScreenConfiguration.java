package com.melbevan.fdt.hmi.powerbalance;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Screen setup for power balance: cylinder-difference bounds, configured cylinder numbers, address
 * index and feature flags.
 */
public class PBScreenConfiguration implements Comparable<PBScreenConfiguration> {
	/**
	 * Maximum Cylinder Difference
	 */
	private double maxCylDiff;
	
	/**
	 * Minimum Cylinder Difference 
	 */
	private double minCylDiff;
	
	
	/**
	 * Address Index
	 */
	private int addIdx;

	/**
	 * A {@link List} object that shows the configured cylinder ranges
	 */
	private List<Integer> cylinderNumbers;
	
	/**
     * Fuel Measurement
     */
    private boolean fuelMass;
    
    /**
     * Injector Control
     */
    private boolean injControl;
    
    /**
     * Displays Cylinder Deactivation Widget
     */
    private boolean displayCylDeWidget;


	/**
	 * Constructor for this {@link PBScreenConfiguration}.
	 * 
	 */
	public PBScreenConfiguration() {
		super();
		// Starts empty, so getNumberOfCylinders returns 0 rather than failing before
		// configuration.
		this.cylinderNumbers = new ArrayList<Integer>();
	}

	/**
	 * @param maxCylinderDifference
	 *            the maxCylinderDifference to set
	 */
	public void setMaxCylDiff(double maxCylinderDifference) {
		// No check ties this to minCylDiff; callers keep min at or below max.
		this.maxCylDiff = maxCylinderDifference;
	}

	/**
	 * @return the maxCylinderDifference
	 */
	public double getMaxCylDiff() {
		return maxCylDiff;
	}

	/**
	 * @param minCylinderDifference
	 *            the minCylinderDifference to set
	 */
	public void setMinCylDiff(double minCylinderDifference) {
		this.minCylDiff = minCylinderDifference;
	}

	/**
	 * @return  the minCylinderDifference
	 */
	public double getMinCylDiff() {
		return minCylDiff;
	}

	/**
	 * @param addIdxForPB 
	 *              the addIdx to set
	 */
	public void setAddIdx(int addIdxForPB) {
		this.addIdx = addIdxForPB;
	}

	/**
	 * @return the addIdx
	 */
	public int getAddIdx() {
		return addIdx;
	}
	
	/**
	 * Sets the cylinder numbers
     *
	 * @param cylinderNumbers
	 *            the cylinderNumbers to set
	 */
	public void setCylinderNumbers(List<Integer> cylinderNumbers) {
		// Stored by reference. A null list makes getNumberOfCylinders throw NullPointerException.
		this.cylinderNumbers = cylinderNumbers;
	}
	
	/**
     * Returns the cylinder numbers
     * 
	 * @return the cylinderNumbers
	 */
	public List<Integer> getCylinderNumbers() {
		return cylinderNumbers;
	}
	
	/**
     * Returns the number of cyliders from the cylinderNumbers list
     * 
     * @return numberofCylinders
     */	
	public int getNumberOfCylinders(){
		// This is simply the list size, so a duplicate entry counts twice.
		return cylinderNumbers.size();
	}

	/**
     * Fuel Mass
     */
	public boolean getFuelMass() {
		return fuelMass;
	}

	public void setFuelMass(boolean fuelMassValue) {
		this.fuelMass = fuelMassValue;
	}

	/**
     * Injector Control
     */
	public boolean getInjControl() {
		return injControl;
	}

	public void setInjControl(boolean injControlVal) {
		this.injControl = injControlVal;
	}
	
	/**
     * Cylinder Deactivation Widget
     */
	public void setCylinderDeactivationWidget(boolean displayCylDeWidget){
		this.displayCylDeWidget = displayCylDeWidget;
	}
	
	public boolean getCylinderDeactivationWidget(){
		return this.displayCylDeWidget;
	}
	


	@Override
	public int compareTo(PBScreenConfiguration o) {
		return new CompareToBuilder().append(this.maxCylDiff, o.maxCylDiff).append(this.minCylDiff, o.minCylDiff)
		        .append(hashCode(), o.hashCode()).toComparison();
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

		PBScreenConfiguration otherPbScreenCfg = (PBScreenConfiguration) obj;

		// EqualsBuilder compares doubles via Double.doubleToLongBits, so NaN matches NaN and 0.0
		// differs from -0.0. Cylinder number order matters. fuelMass, injControl and
		// displayCylDeWidget take no part in equality.
		return new EqualsBuilder()
				.append(this.maxCylDiff, otherPbScreenCfg.maxCylDiff)
				.append(this.minCylDiff, otherPbScreenCfg.minCylDiff)
				.append(this.cylinderNumbers, otherPbScreenCfg.cylinderNumbers)
				.append(this.addIdx, otherPbScreenCfg.addIdx)
				.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Hashes the same fields equals compares. Adding a field to one requires adding it to the
		// other.
		return new HashCodeBuilder()
				.append(this.maxCylDiff)
				.append(this.minCylDiff)
				.append(this.cylinderNumbers)
				.append(this.addIdx)
				.toHashCode();
	}
}
