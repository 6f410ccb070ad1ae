/*
 * Ties each test outcome to a colour name. fromString does the reverse lookup with an exact,
 * case-sensitive match over values() and throws IllegalArgumentException for an unknown colour.
 */
package com.melbevan.fdt.hmi.selftest.common;

public enum TestStatus {
	DTC_PRESENT("RED"),
	HIST_DTC_PRESENT("YELLOW"),
	NO_DTC("GREEN"),
	INFO_ONLY("BLUE"),
	FAILED("GREY"),
	NO_STATUS("WHITE"),
	NEG_RESPONSE("PURPLE");
	
	private String testStatus;
	
	private TestStatus(String testStatus) {
		this.testStatus = testStatus;
	}
	
	public String getTestStatus() {
		return testStatus;
	}
	
	public static TestStatus fromString(String testStatus) {
		for (TestStatus status : TestStatus.values()) {
			// Calls equals on the argument, so a null input throws NullPointerException instead of
			// the IllegalArgumentException below.
			if (testStatus.equals(status.getTestStatus())) { 
				return status;
			}
		}
		throw new IllegalArgumentException("Unrecognised TestStatus "+testStatus);
	}
}
