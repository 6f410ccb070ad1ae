package com.melbevan.fdt.hmi.vehicleid;

import java.util.ArrayList;
import java.util.List;

/**
 * Module Info Data.
 *
 */
public class ModuleInfoData {

	/**
	 * Text fields start as empty strings, so getters return "" rather than null until a value is
	 * set.
	 */
	private String name = "";

	/**
	 * Defaults to 0 until setNodeAddress is called.
	 */
	private int nodeAddress;

	private String description = "";

	private String responding = "";

	/**
	 * The DTC count is held as text, not as a number.
	 */
	private String numDTCs = "";

	/**
	 * Unlike the other text fields, this starts as "1" rather than empty.
	 */
	private String dtcType = "1";

	private String assemblyPartNum = "";

	private String softwarePartNum = "";

	private String updateStatus = "";

	private String lastCheckedDate = "";

	private String moduleDetails = "";

	/**
	 * False unless set explicitly.
	 */
	private boolean softwarePNChanged;

	/**
	 * Nested entries start as an empty list. The getter returns this same list, so changes made
	 * through it alter this object.
	 */
	private List<ModuleInfoData> moduleInfoDataList = new ArrayList<ModuleInfoData>();

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name
	 *            the name to set
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Gets the responding.
	 *
	 * @return the responding
	 */
	public final String getResponding() {
		return responding;
	}

	/**
	 * Sets the responding.
	 *
	 * @param responding
	 *            the responding to set
	 */
	public final void setResponding(final String responding) {
		this.responding = responding;
	}

	/**
	 * Gets the number of DTCs.
	 *
	 * @return the number of DTCs
	 */
	public final String getNumDTCs() {
		return numDTCs;
	}

	/**
	 * Sets the number of DTCs.
	 *
	 * @param numDTCs
	 *            the numDTCs to set
	 */
	public final void setNumDTCs(final String numDTCs) {
		this.numDTCs = numDTCs;
	}


	/**
	 * Gets the assembly part num.
	 *
	 * @return the assemblyPartNum
	 */
	public final String getAssemblyPartNum() {
		return assemblyPartNum;
	}


	/**
	 * Sets the assembly part num.
	 *
	 * @param assemblyPartNum the assemblyPartNum to set
	 */
	public final void setAssemblyPartNum(final String assemblyPartNum) {
		this.assemblyPartNum = assemblyPartNum;
	}


	/**
	 * Gets the software part num.
	 *
	 * @return the softwarePartNum
	 */
	public final String getSoftwarePartNum() {
		return softwarePartNum;
	}


	/**
	 * Sets the software part num.
	 *
	 * @param softwarePartNum the softwarePartNum to set
	 */
	public final void setSoftwarePartNum(final String softwarePartNum) {
		this.softwarePartNum = softwarePartNum;
	}


	/**
	 * Gets the update status.
	 *
	 * @return the updateStatus
	 */
	public final String getUpdateStatus() {
		return updateStatus;
	}


	/**
	 * Sets the update status.
	 *
	 * @param updateStatus the updateStatus to set
	 */
	public final void setUpdateStatus(final String updateStatus) {
		this.updateStatus = updateStatus;
	}


	/**
	 * Gets the last checked date.
	 *
	 * @return the lastCheckedDate
	 */
	public final String getLastCheckedDate() {
		return lastCheckedDate;
	}


	/**
	 * Sets the last checked date.
	 *
	 * @param lastCheckedDate the lastCheckedDate to set
	 */
	public final void setLastCheckedDate(final String lastCheckedDate) {
		this.lastCheckedDate = lastCheckedDate;
	}


	/**
	 * Gets the module details.
	 *
	 * @return the moduleDetails
	 */
	public final String getModuleDetails() {
		return moduleDetails;
	}


	/**
	 * Sets the module details.
	 *
	 * @param moduleDetails the moduleDetails to set
	 */
	public final void setModuleDetails(final String moduleDetails) {
		this.moduleDetails = moduleDetails;
	}

	/**
	 * Gets the DTC type.
	 *
	 * @return the type.
	 */
	public final String getDTCType() {
		return dtcType;
	}

	/**
	 * Sets the DTC type.
	 *
	 * @param type the type to set for DTCs.
	 */
	public final void setDTCType(final String type) {
		dtcType = type;
	}

	public boolean isSoftwarePNChanged() {
		return softwarePNChanged;
	}

	public void setSoftwarePNChanged(final boolean softwarePNChanged) {
		this.softwarePNChanged = softwarePNChanged;
	}

	public int getNodeAddress() {
		return nodeAddress;
	}

	public void setNodeAddress(final int nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

	public List<ModuleInfoData> getModuleInfoDataList() {
		return moduleInfoDataList;
	}

	public void setModuleInfoDataList(final List<ModuleInfoData> moduleInfoDataList) {
		// Stores the given list itself without copying. Passing null makes getModuleInfoDataList
		// return null.
		this.moduleInfoDataList = moduleInfoDataList;
	}
}
