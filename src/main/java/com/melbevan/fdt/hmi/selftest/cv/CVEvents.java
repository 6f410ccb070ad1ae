package com.melbevan.fdt.hmi.selftest.cv;

import com.melbevan.fdt.hmi.selftest.common.ModuleDTCInfo;
import com.melbevan.fdt.hmi.selftest.common.SelfTestResultsData;

import java.util.List;

/**
 * No Jackson annotations here. getResultData and setResultData expose selfTestDtcData under a
 * different name.
 */
public class CVEvents {

	private String eventTime;

	private SelfTestResultsData selfTestDtcData;

	private List<ModuleDTCInfo> moduleDTCInfo;

	/**
	 * @return the eventTime
	 */
	public String getEventTime() {
		return eventTime;
	}

	/**
	 * @param eventTime
	 *            the eventTime to set
	 */
	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * @return the selfTestDtcData
	 */
	public SelfTestResultsData getResultData() {
		return selfTestDtcData;
	}

	/**
	 * @param dtcData
	 *            the selfTestDtcData to set
	 */
	public void setResultData(SelfTestResultsData dtcData) {
		this.selfTestDtcData = dtcData;
	}

	/**
	 * @return the moduleDTCInfo
	 */
	public List<ModuleDTCInfo> getModuleDTCInfo() {
		return moduleDTCInfo;
	}

	/**
	 * @param moduleDTCInfo
	 *            the moduleDTCInfo to set
	 */
	public void setModuleDTCInfo(List<ModuleDTCInfo> moduleDTCInfo) {
		// Stores the caller's list reference, so later changes to that list show up here.
		this.moduleDTCInfo = moduleDTCInfo;
	}

}
