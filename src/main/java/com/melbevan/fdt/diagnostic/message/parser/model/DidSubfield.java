/*
 * Immutable record of one subfield: its hex value, the text it was converted to, and its name.
 */
package com.melbevan.fdt.diagnostic.message.parser.model;

public class DidSubfield {

	private final String hexValue;
	private final String convertedValue;
	private final String name;

	public DidSubfield(String hexValue, String convertedValue, String name) {
		this.hexValue = hexValue;
		this.convertedValue = convertedValue;
		this.name = name;
	}

	public String getHexValue() {
		return hexValue;
	}

	public String getConvertedValue() {
		return convertedValue;
	}

	public String getName() {
		return name;
	}
}
