package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of CVData's "vhDataList". It holds JSON fields plus OTA fields that only setters
 * assign.
 */
public class VehicleDataList {

	@JsonProperty ("eventTime")
	private String eventTime;

	@JsonProperty ("arrivalTime")
	private String arrivalTime;

	@JsonProperty ("alertSentTime")
	private String alertSentTime;

	@JsonProperty ("traceId")
	private String traceId;

	@JsonProperty ("dtcChange")
	private boolean dtcChange;

	@JsonProperty ("warningChange")
	private boolean warningChange;

	@JsonProperty ("vhaChange")
	private boolean vhaChange;

	@JsonProperty ("targetEventId")
	private String targetEventId;

	@JsonProperty ("targetIdType")
	private String targetIdType;

	@JsonProperty ("userChange")
	private boolean userChange;

	/**
	 * This is a primitive int, so a missing key leaves 0. setOdometer can overwrite it after
	 * binding.
	 */
	@JsonProperty ("odometer")
	private int odometer;

	@JsonProperty ("vhAlert")
	private VHAlert vhAlert;

	/**
	 * The key is lower-case "metadata", unlike "Metadata" in LatestCVData.
	 */
	@JsonProperty ("metadata")
	private VHMetadata vhMetadata;

	/**
	 * No JSON key is declared for these two fields. They start null and false until setOTAAlert
	 * and setOtaChange assign them.
	 */
	private OTAAlert otaAlert;

	private boolean otaChange = false;

	/**
	 * @return the eventTime
	 */
	public String getEventTime () {
		return eventTime;
	}

	/**
	 * @param eventTime the eventTime to set
	 */
	public void setEventTime (String eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * @return the alertSentTime
	 */
	public String getAlertSentTime () {
		return alertSentTime;
	}

	/**
	 * @param alertSentTime the alertSentTime to set
	 */
	public void setAlertSentTime (String alertSentTime) {
		this.alertSentTime = alertSentTime;
	}

	/**
	 * @return the odometer
	 */
	public int getOdometer () {
		return odometer;
	}

	/**
	 * @param nOdometer the odometer to set
	 */
	public void setOdometer (int nOdometer) {
		odometer = nOdometer;
	}

	/**
	 * @return the dtcChange
	 */
	public boolean isDtcChange () {
		return dtcChange;
	}

	/**
	 * @return the vhaChange
	 */
	public boolean isVhaChange () {
		return vhaChange;
	}

	/**
	 * @return the otaChange
	 */
	public boolean isOtaChange () {
		return otaChange;
	}

	/**
	 * @return the vhAlert
	 */
	public VHAlert getVhAlert () {
		return vhAlert;
	}

	/**
	 * @return the vhMetadata
	 */
	public VHMetadata getVhMetadata () {
		return vhMetadata;
	}

	/**
	 * @return the otaAlert
	 */
	public OTAAlert getOTAAlert () {
		return otaAlert;
	}

	/**
	 * @param otaAlert the otaAlert to set
	 */
	public void setOTAAlert (OTAAlert otaAlert) {
		this.otaAlert = otaAlert;
	}

	public void setOtaChange (boolean otaFlag) {
		otaChange = otaFlag;
	}

}
