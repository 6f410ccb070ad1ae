package com.melbevan.fdt.hmi.selftest.common;

import java.util.List;
import java.util.Map;

/**
 * Entire list Module dtc info
 */
public class ModuleDTCInfoList {
	/**
	 * List of Module DTC Info.
	 */
	private List<ModuleDTCInfo> listmoduleDtcInfo;
	/**
	 * Map for info of not responding PIDs of each Module
	 */
	private Map<String, List<String>> mapNotRespondPIDs;

	/**
	 * Leaves both the module list and the not-responding map null until set.
	 */
	public ModuleDTCInfoList() {

	}

	/**
	 * @param moduleDtcInfoList
	 * @param mNotRespondPid
	 */
	public ModuleDTCInfoList(List<ModuleDTCInfo> moduleDtcInfoList,
			Map<String, List<String>> mNotRespondPid) {
		// Both arguments are stored by reference, not copied. The map is keyed by module, with the
		// list of PIDs that did not respond.
		this.listmoduleDtcInfo = moduleDtcInfoList;
		this.mapNotRespondPIDs = mNotRespondPid;
	}

	/**
	 * get Not responded PIDs
	 * 
	 * @return PIDs map
	 */
	public Map<String, List<String>> getNotRespondPIDs() {
		return mapNotRespondPIDs;
	}

	/**
	 * sets Not responded PIDs of a Module
	 * 
	 * @param mNotRespondPid
	 */
	public void setNotRespondPIDs(Map<String, List<String>> mNotRespondPid) {
		this.mapNotRespondPIDs = mNotRespondPid;
	}

	/**
	 * get list of ModuleDtcInfo
	 *
	 * @return the listmoduleDtcInfo
	 */
	public List<ModuleDTCInfo> getModuleDtcInfoList() {
		return listmoduleDtcInfo;
	}

	/**
	 * Set Module dtc info
	 *
	 * @param moduleDtcInfoList
	 *            the listmoduleDtcInfo to set
	 */
	public void setModuleDtcInfoList(List<ModuleDTCInfo> moduleDtcInfoList) {
		this.listmoduleDtcInfo = moduleDtcInfoList;
	}
}
