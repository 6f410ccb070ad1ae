package com.melbevan.fdt.hmi.selftest.common;

import com.melbevan.fdt.application.core.dtc.NRCodeOrError;

import java.util.List;

/**
 * Easy retrieval of dtclist info. This class stores the unique test id(status
 * info)
 */
public class DtcList {

	/**
	 * Gets the test status id stored in the dtc
	 */
	private String testId;

	/**
	 * The list is kept by reference, so later changes by the caller show through here. It stays
	 * null until set.
	 */
	public void setDtcInfoList(List<DTCInfo> dtcInfoList) {
		this.dtcInfoList = dtcInfoList;
	}

	/**
	 * Free-text description of the test, separate from testId. It stays null until set.
	 */
	private String testDesc;

	public List<DTCInfo> getDtcInfoList() {
		return dtcInfoList;
	}

	/**
	 * Starts true, so this test's DTCs are shown until a caller turns them off.
	 */
	private boolean showDtc = Boolean.TRUE;
	/**
	 * List of DtcInfo.
	 */
	private List<DTCInfo> dtcInfoList;

	/**
	 * current test status of the particular test id
	 */
	private String testStatus;

	/**
	 * hold the reason for error for the particular test id
	 */
	private NRCodeOrError nrcOrError;

	/**
	 * Gets the test id stored in the dtc
	 * 
	 * @return the test id
	 */
	public String getTestId() {
		return testId;
	}

	/**
	 * Sets the test id stored in the dtc
	 * 
	 * @param testId
	 *            test id stored in the dtc
	 */
	public void setTestId(String testId) {
		this.testId = testId;
	}

	/**
	 * Gets the test status which is stored in each dtc
	 * 
	 * @return the testStatus
	 */
	public String getTestStatus() {
		return testStatus;
	}

	/**
	 * Sets the test status which is stored in each dtc
	 * 
	 * @param testStatus
	 *            the testStatus to set
	 */
	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	/**
	 * Gets the NRCode or Error which is stored in each dtc
	 * 
	 * @return value of NRCodeOrError.
	 */
	public NRCodeOrError getNrcOrError() {
		return nrcOrError;
	}

	/**
	 * Sets the NRCode or Error for a particular test id
	 * 
	 * @param nrcOrError
	 *            the state which has failed along with the reason.
	 */
	public void setNrcOrError(NRCodeOrError nrcOrError) {
		// Stays null until set, which is the case when no negative response or error was recorded
		// for this test id.
		this.nrcOrError = nrcOrError;
	}

	public void setTestDesc(String testDesc) {
		this.testDesc = testDesc;
	}

	public String getTestDesc() {
		return testDesc;
	}

	public boolean isShowDtc() {
		return showDtc;
	}

	public void setShowDtc(boolean showDtc) {
		this.showDtc = showDtc;
	}
}
