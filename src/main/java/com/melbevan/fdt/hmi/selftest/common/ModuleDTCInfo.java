package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.service.vehicle.topology.node.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Module DTC info List
 */
public class ModuleDTCInfo implements Comparable<ModuleDTCInfo> {

	/**
	 * module
	 */
	private String module;

	/**
	 * moduleName
	 */
	private String moduleName;

	/**
	 * module node address
	 */
	private String moduleNodeAddress;
	/**
	 * specification
	 */
	private String specification;
	/**
	 * protocol
	 */
	private String protocol;

	/**
	 * list of module dtc info
	 */
	private List<DtcList> moduleDtcList = new ArrayList<DtcList>();

	/**
	 * selectedTestId
	 */
	private String selectedTestId;

	/**
	 * currentDD00Description
	 */
	private String currentDD00Description = "RealTime Current";

	/**
	 * currentDD00Value
	 */
	private String currentDD00Value;

	/**
	 * currentDD00Unit
	 */
	private String currentDD00Unit;

	/**
	 * currentFD12Value
	 */
	private String currentFD12Value;

	/**
	 * currentFD12Unit
	 */
	private String currentFD12Unit;

	/**
	 * networkType
	 */
	private NetworkType networkType;

	/**
	 * represents if CM DTc is supported for a module
	 */
	private boolean isCMDTCSupported = Boolean.TRUE;

	/**
	 * represents physical network name i.e. HSCAN1,HSCAN2,NONCAN_HSCAN,MSCAN,
	 * SWCAN1
	 */
	private String physicalNetworkName;

	/**
	 * Gets the networkType
	 * 
	 * @return the networkType
	 */
	public NetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * Sets the networkType
	 * 
	 * @param networkType
	 *            the networkType to set
	 */
	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}

	/**
	 * Gets the module
	 * 
	 * @return the module
	 */
	public String getModule() {
		return module;
	}

	/**
	 * Sets the module
	 * 
	 * @param module
	 *            the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Gets the specification
	 * 
	 * @return the specification
	 */
	public String getSpecification() {
		return specification;
	}

	/**
	 * Sets the specification
	 * 
	 * @param specification
	 *            the specification to set
	 */
	public void setSpecification(String specification) {
		this.specification = specification;
	}

	/**
	 * Gets the protocol
	 * 
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * Sets the protocol
	 * 
	 * @param protocol
	 *            the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Gets the list of module dtc info
	 * 
	 * @return the modDtList
	 */
	public List<DtcList> getModuleDtcList() {
		// Starts as an empty list and is returned by reference, so callers may add entries
		// directly. It is null only if set to null.
		return moduleDtcList;
	}

	/**
	 * Sets the list of module dtc info
	 * 
	 * @param moduleDtcList
	 *            the modDtList to set
	 */
	public void setModuleDtcList(List<DtcList> moduleDtcList) {
		this.moduleDtcList = moduleDtcList;
	}

	/**
	 * Only module, specification and the DTC list take part. Name,
	 * address, protocol, network and current values do not.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(module);
		hashCodeBuilder.append(specification);
		hashCodeBuilder.append(moduleDtcList);
		return hashCodeBuilder.toHashCode();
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

		ModuleDTCInfo that = (ModuleDTCInfo) obj;
		// Uses the same fields as hashCode. The remaining fields are
		// ignored.
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.module, that.module);
		equalsBuilder.append(this.specification, that.specification);
		equalsBuilder.append(this.moduleDtcList, that.moduleDtcList);

		return equalsBuilder.isEquals();
	}

	@Override
	public int compareTo(ModuleDTCInfo that) {

		// The result is 0 for equal entries, otherwise ordering is by module. A null module
		// sorts before a non-null one; two null modules compare as 0.
		int comparisonResult = -1;

		if (this.equals(that)) {
			comparisonResult = 0;
		} else if (this.getModule() != null && that.getModule() != null) {
			comparisonResult = this.getModule().compareTo(that.getModule());
		} else if (this.getModule() == null) {
			comparisonResult = that.getModule() == null ? 0 : -1;
		} else {
			comparisonResult = 1;
		}

		return comparisonResult;

	}

	/**
	 * Always the fixed text "RealTime Current", since the field has that default and no setter.
	 */
	public String getCurrentDD00Description() {
		return currentDD00Description;
	}

	public String getCurrentDD00Value() {
		return currentDD00Value;
	}

	/**
	 * Value and unit are separate fields with separate setters, and nothing here keeps them in
	 * step.
	 */
	public void setCurrentDD00Value(String currentDD00Value) {
		this.currentDD00Value = currentDD00Value;
	}

	public String getCurrentDD00Unit() {
		return currentDD00Unit;
	}

	public void setCurrentDD00Unit(String currentDD00Unit) {
		this.currentDD00Unit = currentDD00Unit;
	}

	public String getCurrentFD12Value() {
		return currentFD12Value;
	}

	public void setCurrentFD12Value(String currentFD12Value) {
		this.currentFD12Value = currentFD12Value;
	}

	public String getCurrentFD12Unit() {
		return currentFD12Unit;
	}

	public void setCurrentFD12Unit(String currentFD12Unit) {
		this.currentFD12Unit = currentFD12Unit;
	}

	/**
	 * Sets the moduleName
	 * 
	 * @param moduleName
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;

	}

	/**
	 * Gets the moduleName
	 * 
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Gets the TestId
	 * 
	 * @return selected TestId
	 */
	public String getSelectedTestId() {
		return selectedTestId;
	}

	/**
	 * Sets the TestId
	 * 
	 * @param selectedTestId
	 */
	public void setSelectedTestId(String selectedTestId) {
		this.selectedTestId = selectedTestId;
	}

	/**
	 * Despite its is-prefix, this sets the CM DTC flag and overloads the boolean getter of the
	 * same name. The flag starts true.
	 */
	public void isCMDTCSupported(boolean isCMDTCsSupported) {
		this.isCMDTCSupported = isCMDTCsSupported;

	}

	/**
	 * If CMDTC are supported for a module
	 * 
	 * @return
	 */
	public boolean isCMDTCSupported() {
		return isCMDTCSupported;
	}

	/**
	 * 
	 * @return moduleNodeAddress
	 */
	public String getModuleNodeAddress() {
		return moduleNodeAddress;
	}

	/**
	 * moduleNodeAddress setter
	 * 
	 * @param moduleNodeAddress
	 */
	public void setModuleNodeAddress(String moduleNodeAddress) {
		this.moduleNodeAddress = moduleNodeAddress;
	}

	/**
	 * Free-text network name such as HSCAN1, kept apart from the networkType value.
	 */
	public String getPhysicalNetworkName() {
		return physicalNetworkName;
	}

	public void setPhysicalNetworkName(String physicalNetworkName) {
		this.physicalNetworkName = physicalNetworkName;
	}

}
