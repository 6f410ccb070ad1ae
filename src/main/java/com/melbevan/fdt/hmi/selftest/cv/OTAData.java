package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OTAData {
	@JsonProperty ("vin")
	private String vin;

	/**
	 * Null when "fuseData" is absent. getOTADataList returns this same list.
	 */
	@JsonProperty ("fuseData")
	private List <FuseData> fuseData;

	/**
	 * Unlike CVData and LatestCVData, the error fields here are bound from JSON.
	 */
	@JsonProperty ("errorCode")
	private String errorCode;

	@JsonProperty ("errorMsg")
	private String errorMsg;

	/**
	 * The JSON key "status" is exposed through getStatusCode.
	 */
	@JsonProperty ("status")
	private String status;

	@JsonProperty ("beforeCallTime")
	private String beforeCallTime;

	@JsonProperty ("afterCallTime")
	private String afterCallTime;

	/**
	 * @return the vin
	 */
	public String getVin () {
		return vin;
	}

	/**
	 * @return the statusCode
	 */
	public String getStatusCode () {
		return status;
	}

	/**
	 * @return the errorMsg
	 */
	public String getErrorMsg () {
		return errorMsg;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode () {
		return errorCode;
	}

	/**
	 * @return the ota data
	 */
	public List <FuseData> getOTADataList () {
		return fuseData;
	}

	/**
	 * @return the beforeCallTime
	 */
	public String getBeforeCallTime () {
		return beforeCallTime;
	}

	/**
	 * @return the afterCallTime
	 */
	public String getAfterCallTime () {
		return afterCallTime;
	}

}
