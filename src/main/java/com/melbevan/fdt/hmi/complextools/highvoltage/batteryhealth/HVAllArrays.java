/*
 * Holds one battery health result set: the module test data list, the row and module counts, the
 * ancillary DID readings, the helper with checksum and cell voltage limits, and a previous date
 * string. The application keeps one instance through getHvAllArrays and setHvAllArrays. Equality
 * and hash code cover every field, including the nested helper. Ordering uses the row count first
 * and then the module count.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth;

import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Instances are mutable and hash on all fields. Changing a field, or editing one of the lists,
 * after the object has gone into a hash set or become a map key changes its hash.
 */
public class HVAllArrays implements Comparable<HVAllArrays> {
	private  List<ModuleData> combinedTests;
	private int numRows;
	private int numOfModules;
	private List<AncillaryDidCollection> ancillaryDidCollect;
	private HVAllArraysHelper allArraysHelper;
	private String previousDate;
	/**
	 * @return the combinedTests
	 */
	public List<ModuleData> getCombinedTests() {
		return combinedTests;
	}
	/**
	 * @param combinedTests the combinedTests to set
	 */
	public void setCombinedTests(List<ModuleData> combinedTests) {
		this.combinedTests = combinedTests;
	}
	
	/**
	 * @return the numRows
	 */
	public int getNumRows() {
		return numRows;
	}
	/**
	 * @param numRows the numRows to set
	 */
	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}
	/**
	 * @return the numOfModules
	 */
	public int getNumOfModules() {
		return numOfModules;
	}
	/**
	 * @param numOfModules the numOfModules to set
	 */
	public void setNumOfModules(int numOfModules) {
		this.numOfModules = numOfModules;
	}
	/**
	 * @return the ancillaryDidCollect
	 */
	public List<AncillaryDidCollection> getDidCollect() {
		return ancillaryDidCollect;
	}
	/**
	 * @param didCollect the ancillaryDidCollect to set
	 */
	public void setDidCollect(List<AncillaryDidCollection> didCollect) {
		this.ancillaryDidCollect = didCollect;
	}
	/**
	 * @return the allArraysHelper
	 */
	public HVAllArraysHelper getAllArraysHelper() {
		return allArraysHelper;
	}
	/**
	 * @param allArraysHelper the allArraysHelper to set
	 */
	public void setAllArraysHelper(HVAllArraysHelper allArraysHelper) {
		this.allArraysHelper = allArraysHelper;
	}
	/**
	 * @return the previousDate
	 */
	public String getPreviousDate() {
		return previousDate;
	}
	/**
	 * @param previousDate the previousDate to set
	 */
	public void setPreviousDate(String previousDate) {
		this.previousDate = previousDate;
	}
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
								    .append(combinedTests)
								    .append(numRows)
								    .append(numOfModules)
								    .append(ancillaryDidCollect)
									.append(allArraysHelper)
									.append(previousDate)
								    .toHashCode();
	}
	/**
	 * Lists are compared element by element with List.equals. AncillaryDidCollection does not
	 * override equals, so two DID lists match only when they hold the very same element objects.
	 */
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
		HVAllArrays comb = (HVAllArrays) obj;
		return new EqualsBuilder()
								   .append(combinedTests, comb.combinedTests)
								   .append(numRows, comb.numRows)
								   .append(numOfModules, comb.numOfModules)
								   .append(ancillaryDidCollect, comb.ancillaryDidCollect)
								   .append(allArraysHelper, comb.allArraysHelper)
								   .append(previousDate, comb.previousDate)
								   .isEquals();
	}
	/**
	 * Sorts by numRows, then numOfModules, and only after that by hash code. For example, 3 rows
	 * against 5 rows gives a negative result whatever the other fields hold, and equal objects
	 * give zero because their hashes match.
	 */
	@Override
	public int compareTo(HVAllArrays o) {
		return new CompareToBuilder().append(numRows, o.numRows).append(numOfModules, o.numOfModules)
		        .append(hashCode(), o.hashCode()).toComparison();
	}
	

}
