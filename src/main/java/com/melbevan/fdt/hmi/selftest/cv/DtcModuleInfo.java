/*
 * Holds one DTC entry for an ECU as deserialized from JSON. It carries the ECU id and status plus
 * the DTC code, failure type and DTC status, all as strings behind getters.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DtcModuleInfo {

	@JsonProperty ("ecuId")
	private String ecuId;
	
	@JsonProperty ("ecuStatus")
	private String ecuStatus;
	
	@JsonProperty ("dtcCode")
	private String dtcCode;
	
	@JsonProperty ("failureType")
	private String failureType;
	
	/**
	 * Each string field here stays null when its key is missing from the JSON.
	 */
	@JsonProperty ("dtcStatus")
	private String dtcStatus;
		
	/**
	 * @return the ecuId
	 */
	public String getEcuId () {
		return ecuId;
	}

	/**
	 * @return the ecuStatus
	 */
	public String getEcuStatus () {
		return ecuStatus;
	}

	/**
	 * @return the dtcCode
	 */
	public String getDtcCode () {
		return dtcCode;
	}

	/**
	 * @return the failureType
	 */
	public String getFailureType () {
		return failureType;
	}

	/**
	 * @return the dtcStatus
	 */
	public String getDtcStatus () {
		return dtcStatus;
	}

}
