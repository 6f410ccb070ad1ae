/*
 * Carries a vehicle-data response deserialized from JSON: the VIN, status code and description, a
 * from/to date range, a list of VehicleDataList records and before/after call times. Values are
 * read only through getters. The fields marked ignored are skipped by Jackson and have no
 * accessors here.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CVData {

    @JsonProperty ("vin")
    private String vin;

    @JsonProperty ("statusDescription")
    private String statusDescription;

    @JsonProperty ("arrivalTime")
    private String arrivalTime;

    @JsonProperty ("fromDate")
    private String fromDate;

    @JsonProperty ("toDate")
    private String toDate;

    @JsonProperty ("vhDataList")
    private List <VehicleDataList> vhDataList;

    /**
     * A primitive, so it reads false when the isDetailed key is missing from the input.
     */
    @JsonProperty ("isDetailed")
    private boolean isDetailed;

    @JsonProperty ("statusCode")
    private String statusCode;

    /**
     * This field and the next four are skipped by Jackson and have no getter in this class.
     */
    @JsonIgnore
    private String countryCode;

    @JsonIgnore
    private String sellingCountryCode;

    @JsonIgnore
    private String errorCode;

    @JsonIgnore
    private String errorMsg;

    @JsonIgnore
    private boolean includeAllEcu;

    /**
     * Kept as a plain string, because no time parsing happens in this class.
     */
    @JsonProperty ("beforeCallTime")
    private String beforeCallTime;

    @JsonProperty ("afterCallTime")
    private String afterCallTime;

	/**
	 * @return the vin
	 */
	public String getVin() {
		return vin;
	}

	/**
	 * @return the arrivalTime
	 */
	public String getArrivalTime () {
		return arrivalTime;
	}

	/**
	 * @return the vhDataList
	 */
	public List<VehicleDataList> getVhDataList () {
		// Returns the held list, not a copy, so changes a caller makes show here; null if the key
		// was absent.
		return vhDataList;
	}

	/**
	 * @return the statusDescription
	 */
	public String getStatusDescription () {
		return statusDescription;
	}

	/**
	 * @return the fromDate
	 */
	public String getFromDate () {
		return fromDate;
	}

	/**
	 * @return the toDate
	 */
	public String getToDate () {
		return toDate;
	}

	/**
	 * @return the isDetailed
	 */
	public boolean isDetailed () {
		return isDetailed;
	}

	/**
	 * @return the statusCode
	 */
	public String getStatusCode () {
		return statusCode;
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
