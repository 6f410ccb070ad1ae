/*
 * Holds one DTC detail record from JSON, with status, id and additional-information strings.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DtcDetail {

	/**
	 * The JSON key and field are spelled dtcsStatus, while the getter below is getDtcStatus.
	 */
	@JsonProperty ("dtcsStatus")
	private String dtcsStatus;
	
	@JsonProperty ("dtcId")
	private String dtcId;

	@JsonProperty ("dtcAdditionalInfo")
	private String dtcAdditionalInfo;
			
	/**
	 * @return the dtcStatus
	 */
	public String getDtcStatus () {
		return dtcsStatus;

	}

	/**
	 * @return the dtcAdditionalInfo
	 */
	public String getDtcAdditionalInfo () {
		return dtcAdditionalInfo;
	}

	/**
	 * @return the dtcId
	 */
	public String getDtcId () {
		return dtcId;
	}

}
