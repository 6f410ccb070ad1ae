package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.service.vehicle.topology.node.NetworkType;

/**
 * Easy retrieval of Module Name, NetworkType and Physical Network Name. This
 * class stores the unique Module Name, NetworkType and Physical Network Name.
 */
class ModuleNameNetworkType {

	/**
	 * Module ModuleName
	 */

	private String moduleName;
	/**
	 * Network Type
	 */
	private NetworkType networkType;

	/**
	 * represents physical network name i.e. HSCAN1,HSCAN2,NONCAN_HSCAN,MSCAN,
	 * SWCAN1
	 */
	private String physicalNetworkName;

	/**
	 * 
	 * @param moduleName
	 * @param networkType
	 * @param physicalNetworkName
	 */
	public ModuleNameNetworkType(String moduleName, NetworkType networkType,
			String physicalNetworkName) {
		// All three fields are set only here and have no setters, so an instance does not change
		// after construction. Null is accepted for each.
		this.moduleName = moduleName;
		this.networkType = networkType;
		this.physicalNetworkName = physicalNetworkName;
	}

	/**
	 * Gets Module ModuleName
	 * 
	 * @return module ModuleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * gets Network Type
	 * 
	 * @return Network Type
	 */
	public NetworkType getNetworkType() {
		return networkType;
	}

	/**
	 * gets Physical Network Name
	 * 
	 * @return Physical Network Name
	 */
	public String getPhysicalNetworkName() {
		return physicalNetworkName;
	}

}
