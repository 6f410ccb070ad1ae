/*
 * Wraps the alerts list read from JSON.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VehicleAlertVHAs {

	@JsonProperty ("alerts")
	private List <Alerts> alerts;

	/**
	 * Returns the alerts list, whatever the method name suggests.
	 */
	public List<Alerts> getAlertSentTime () {
		return alerts;
	}
}
