/*
 * Holds a raw hex response with a name and number, and collects subfields in the order
 * addDidSubfield is called.
 */
package com.melbevan.fdt.diagnostic.message.parser.model;

import java.util.ArrayList;
import java.util.List;

public class DidResponse {

	private final String hexResponse;
	private final List<DidSubfield> subfields;
	private final String name;
	private final int number;

	public DidResponse(String hexResponse, String name, int number) {
		this.hexResponse = hexResponse;
		subfields = new ArrayList<>();
		this.name = name;
		this.number = number;
	}

	public String getHexResponse() {
		return hexResponse;
	}

	public void addDidSubfield(DidSubfield didSubfield) {
		subfields.add(didSubfield);
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this response.
	 */
	public List<DidSubfield> getSubfields() {
		return subfields;
	}

	public String getName() {
		return name;
	}

	public int getNumber() {
		return number;
	}
}
