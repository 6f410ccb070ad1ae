/*
 * Pairs an ECU id with its ECU status and DTC status as read from JSON; Alerts and OTAAlert hold
 * lists of these.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Ecumap {

	@JsonProperty("ecuId")
	private String ecuId;

	@JsonProperty("ecuStatus")
	private String ecuStatus;

	@JsonProperty("dtcStatus")
	private String dtcStatus;

	/**
	 * @return the ecuId
	 */
	public String getEcuId() {
		return ecuId;
	}

	/**
	 * @return the ecuStatus
	 */
	public String getEcuStatus() {
		return ecuStatus;
	}

	/**
	 * @return the dtcStatus
	 */
	public String getDtcStatus() {
		return dtcStatus;
	}

}
