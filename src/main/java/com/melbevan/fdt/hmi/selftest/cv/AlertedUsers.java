/*
 * Holds one alerted-user entry read from JSON by Jackson, with the lhId, langCode and countryCode
 * keys filling private fields that are exposed through getters only.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AlertedUsers {

	@JsonProperty ("lhId")
	private String lhId;

	@JsonProperty ("langCode")
	private String langCode;

	@JsonProperty ("countryCode")
	private String countryCode;

	/**
	 * @return the id
	 */
	public String getLhId () {
		return lhId;
	}

	/**
	 * @return the langCode
	 */
	public String getLangCode () {
		return langCode;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode () {
		return countryCode;
	}

}
