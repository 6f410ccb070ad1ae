/*
 * Carries the latest vehicle-data snapshot deserialized from JSON. It holds the VIN, status,
 * several time strings, a trace id, the VHAlert list, VHMetadata, change flags and odometer. Only
 * the VIN, status code, odometer, country code and error code getters are public. The rest are
 * protected, so only this package or subclasses reach them.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LatestCVData {

	@JsonProperty ("vin")
	private String vin;

	@JsonProperty ("statusDescription")
	private String statusDescription;

	@JsonProperty ("arrivalTime")
	private String arrivalTime;

	@JsonProperty ("alertSentTime")
	private String alertSentTime;

	@JsonProperty ("eventTime")
	private String eventTime;

	@JsonProperty ("traceId")
	private String traceId;

	/**
	 * Read from the plural JSON key vhAlerts.
	 */
	@JsonProperty ("vhAlerts")
	private List <VHAlert> vhAlertList;

	/**
	 * Matched against the capitalized key Metadata. Jackson compares names case-sensitively by
	 * default, so a lowercase metadata key would not fill this field.
	 */
	@JsonProperty ("Metadata")
	private VHMetadata vhMetadata;

	/**
	 * The four change flags are primitives, so each defaults to false when its key is absent.
	 */
	@JsonProperty ("dtcChange")
	private boolean dtcChange;

	@JsonProperty ("statusCode")
	private String statusCode;

	@JsonProperty ("warningChange")
	private boolean warningChange;

	@JsonProperty ("vhaChange")
	private boolean vhaChange;

	@JsonProperty ("userChange")
	private boolean userChange;

	/**
	 * A string here, unlike the int odometer in VehicleDataList and VehicleAlertDTCs.
	 */
	@JsonProperty ("odometer")
	private String odometer;

	/**
	 * This field and the next three are skipped by Jackson and are never assigned within this
	 * class.
	 */
	@JsonIgnore
	private String countryCode;

	@JsonIgnore
	private String sellingCountryCode;

	@JsonIgnore
	private String errorCode;

	@JsonIgnore
	private String errorMsg;

	@JsonProperty ("beforeCallTime")
	private String beforeCallTime;

	@JsonProperty ("afterCallTime")
	private String afterCallTime;

	public String getVin () {
		return vin;
	}

	protected String getStatusDescription () {
		return statusDescription;
	}

	protected String getArrivalTime () {
		return arrivalTime;
	}

	protected String getAlertSentTime () {
		return alertSentTime;
	}

	protected String getEventTime () {
		return eventTime;
	}

	protected String getTraceId () {
		return traceId;
	}

	protected List <VHAlert> getVhAlertList () {
		return vhAlertList;
	}

	protected VHMetadata getVhMetadata () {
		return vhMetadata;
	}

	protected boolean isDtcChange () {
		return dtcChange;
	}

	public String getStatusCode () {
		return statusCode;
	}

	protected boolean isWarningChange () {
		return warningChange;
	}

	protected boolean isVhaChange () {
		return vhaChange;
	}

	protected boolean isUserChange () {
		return userChange;
	}

	public String getOdometer () {
		return odometer;
	}

	public String getCountryCode () {
		return countryCode;
	}

	protected String getSellingCountryCode () {
		return sellingCountryCode;
	}

	public String getErrorCode () {
		return errorCode;
	}

	protected String getErrorMsg () {
		return errorMsg;
	}

	protected String getBeforeCallTime () {
		return beforeCallTime;
	}

	protected String getAfterCallTime () {
		return afterCallTime;
	}

}
