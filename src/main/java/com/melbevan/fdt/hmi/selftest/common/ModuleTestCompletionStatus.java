package com.melbevan.fdt.hmi.selftest.common;

/**
 * Easy retrieval of TestCompletionStatus. This class stores a test type and
 * its completion status.
 */
class ModuleTestCompletionStatus {

	/**
	 * Test type
	 */
	private String testType;

	/**
	 * Completion status of the test
	 */
	private String testCompletionStatus;

	/**
	 * Leaves type and status null, for filling through the setters.
	 */
	public ModuleTestCompletionStatus() {

	}

	public ModuleTestCompletionStatus(String testType,
			String testCompletionStatus) {

		// Both strings are stored as given, with no check against known types or statuses.
		this.setTestType(testType);
		this.setTestCompletionStatus(testCompletionStatus);

	}

	/**
	 * Test Completion Status
	 * 
	 * @return value
	 */
	public String getTestCompletionStatus() {

		return testCompletionStatus;
	}

	public void setTestCompletionStatus(String testCompletionStatus) {
		this.testCompletionStatus = testCompletionStatus;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}
}
