/*
 * Immutable record of one decoded entry from a read-DTC payload; placeholder entries built for
 * chunks that cannot be sliced carry number -1 and a null identifier, failure type and status.
 */
package com.melbevan.fdt.diagnostic.message.parser.model;

public class DtcData {

	private final String rawHex;
	private final String description;
	private final int number;
	private final String hexIdentifier;
	private final String failureType;
	private final String status;
	/**
	 * Always the empty string, because the only constructor sets it that way.
	 */
	private final String nodeAddressHex;

	public DtcData(String rawHex, String description, int number, String hexIdentifier, String failureType, String status) {
		this.rawHex = rawHex;
		this.description = description;
		this.number = number;
		this.hexIdentifier = hexIdentifier;
		this.failureType = failureType;
		this.status = status;
		this.nodeAddressHex = "";
	}

	public String getDescription() {
		return description;
	}

	public int getNumber() {
		return number;
	}

	public String getHexIdentifier() {
		return hexIdentifier;
	}

	public String getFailureType() {
		return failureType;
	}

	public String getStatus() {
		return status;
	}

	public String getRawHex() {
		return rawHex;
	}

	public String getNodeAddressHex() {
		return nodeAddressHex;
	}
}
