/*
 * Holds the latest status of a fuse record as read from JSON: timestamps, deployment status, raw
 * and translated vehicle status and additional parameters, each kept as a plain string.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FuseLatestStatus {

	/**
	 * Read from the timestamp key but exposed through getOTATimestamp below.
	 */
	@JsonProperty ("timestamp")
	private String timestamp;

	@JsonProperty ("deploymentStatus")
	private String deploymentStatus;

	@JsonProperty ("rawVehicleStatus")
	private String rawVehicleStatus;

	/**
	 * Declared as a String, so a JSON object under this key would not map onto it; any inner
	 * structure is not parsed here.
	 */
	@JsonProperty ("additionalParameters")
	private String additionalParameters;

	@JsonProperty ("translatedVehicleStatus")
	private String translatedVehicleStatus;

	@JsonProperty ("vehicleTimeStamp")
	private String vehicleTimeStamp;

	/**
	 * @return the timestamp
	 */
	public String getOTATimestamp () {
		return timestamp;
	}

	/**
	 * @return the deploymentStatus
	 */
	public String getDeploymentStatus () {
		return deploymentStatus;
	}

	/**
	 * @return the rawVehicleStatus
	 */
	public String getRawVehicleStatus () {
		return rawVehicleStatus;
	}

	/**
	 * @return the additionalParameters
	 */
	public String getAdditionalParameters () {
		return additionalParameters;
	}

	/**
	 * @return the translatedVehicleStatus
	 */
	public String getTranslatedVehicleStatus () {
		return translatedVehicleStatus;
	}

	/**
	 * @return the vehicleTimeStamp
	 */
	public String getVehicleTimeStamp () {
		return vehicleTimeStamp;
	}

}
