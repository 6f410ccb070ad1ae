/*
 * Holds an alert with no Jackson annotations. The constructor presets the alert type to NEW_ALERT
 * and the WIL code, DTC code and failure type to NONE.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import java.util.List;

public class OTAAlert {
	private String alertType;
	private String wilCode;
	private String dtcCode;
	private String failureType;
	/**
	 * The constructor sets neither this list nor rawVehicleStatus, so both start null.
	 */
	private List<Ecumap> ecumaps;
	private String rawVehicleStatus;

	public OTAAlert() {
		this.alertType = "NEW_ALERT";
		this.wilCode = "NONE";
		this.dtcCode = "NONE";
		this.failureType = "NONE";	
	}

	public String getAlertType() {
		return alertType;
	}

	public String getWilCode() {
		return wilCode;
	}

	public String getDtcCode() {
		return dtcCode;
	}

	public String getFailureType() {
		return failureType;
	}

	public List<Ecumap> getEcumaps() {
		return ecumaps;
	}

	/**
	 * Despite its getter-style name, this overload stores the given list as ecumaps and replaces
	 * any earlier one.
	 */
	public void getEcumaps(List<Ecumap> ecuList) {
		this.ecumaps = ecuList;
	}

	/**
	 * @return the rawVehicleStatus
	 */
	public String getRawVehicleStatus() {
		return rawVehicleStatus;
	}

	/**
	 * @param rawVehicleStatus the rawVehicleStatus to set
	 */
	public void setRawVehicleStatus(String rawVehicleStatus) {
		this.rawVehicleStatus = rawVehicleStatus;
	}

	
}
