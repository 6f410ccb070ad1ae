/*
 * Holds one alert read from JSON: its type, WIL and DTC codes, failure type and a list of Ecumap
 * entries. The two fields marked ignored are neither read from nor written to JSON.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Alerts {

	@JsonProperty ("alertType")
	private String alertType;
	
	@JsonProperty ("wilCode")
	private String wilCode;
	
	@JsonProperty ("dtcCode")
	private String dtcCode;
	
	@JsonProperty ("failureType")
	private String failureType;

	@JsonProperty ("ecumaps")
	private List<Ecumap> ecumaps;
		
	/**
	 * Skipped by Jackson, and like customerActionKey below it has no accessor in this class.
	 */
	@JsonIgnore
	private String symptomKey;

	@JsonIgnore
	private String customerActionKey;
		
    public String getAlertType () {
        return alertType;
    }

	/**
	 * @return the wilCode
	 */
	public String getWilCode () {
		return wilCode;
	}

	/**
	 * @return the dtcCode
	 */
	public String getDtcCode () {
		return dtcCode;
	}

	/**
	 * @return the failureType
	 */
	public String getFailureType () {
		return failureType;
	}

	/**
	 * @return the ecumaps
	 */
	public List<Ecumap> getEcumaps () {
		// Returns the stored list itself rather than a copy, or null when the ecumaps key was
		// absent.
		return ecumaps;
	}

}
