/*
 * Holds a single warning code read from the code JSON key.
 */
package com.melbevan.fdt.hmi.selftest.cv;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Warnings {

	@JsonProperty ("code")
	private String code;

	/**
	 * @return the code
	 */
	public String getCode () {
		return code;
	}

}
