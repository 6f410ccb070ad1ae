/*
 * Holds one authorized-user entry deserialized from JSON, with the lhId and countryCode keys
 * mapped onto read-only fields.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AuthorizedUsers {

	@JsonProperty ("lhId")
	private String lhId;

	@JsonProperty ("countryCode")
	private String countryCode;

	/**
	 * @return the id
	 */
	public String getLhId () {
		return lhId;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode () {
		return countryCode;
	}

}
