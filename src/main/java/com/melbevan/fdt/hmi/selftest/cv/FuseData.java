/*
 * Holds one fuse record from JSON: the VIN, creation date, correlation id, type and
 * consumer-action string. It also holds a nested FuseLatestStatus object read from the
 * latestStatus key.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FuseData {

	@JsonProperty ("vin")
	private String vin;

	/**
	 * A long rather than a string, so a missing key leaves 0 and a non-numeric JSON value fails
	 * deserialization.
	 */
	@JsonProperty ("creationDate")
	private long creationDate;

	@JsonProperty ("oemCorrelationId")
	private String oemCorrelationId;

	@JsonProperty ("type")
	private String type;

	@JsonProperty ("deploymentFinalConsumerAction")
	private String deploymentFinalConsumerAction;

	@JsonProperty ("latestStatus")
	private FuseLatestStatus latestStatus;

	/**
	 * @return the vin
	 */
	public String getVin () {
		return vin;
	}

	/**
	 * @return the creationDate
	 */
	public long getCreationDate () {
		return creationDate;
	}

	/**
	 * @return the oemCorrelationId
	 */
	public String getOemCorrelationId () {
		return oemCorrelationId;
	}

	/**
	 * @return the type
	 */
	public String getType () {
		return type;
	}

	/**
	 * @return the deploymentFinalConsumerAction
	 */
	public String getDeploymentFinalConsumerAction () {
		return deploymentFinalConsumerAction;
	}

	/**
	 * @return the latestStatus
	 */
	public FuseLatestStatus getLatestStatus () {
		// Null when the latestStatus key is absent from the input.
		return latestStatus;
	}

}
