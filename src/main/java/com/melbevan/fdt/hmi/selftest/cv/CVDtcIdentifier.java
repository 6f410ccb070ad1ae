package com.melbevan.fdt.hmi.selftest.cv;

/**
 * A plain mutable holder with no Jackson annotations. Every field is set through its setter.
 */
public class CVDtcIdentifier {

	private String dtcSAECode;

	private String dtcFailureType;

	private String module;

	private String otaStatusCode;

	/**
	 * This is a primitive int, so an unset odometer reads as 0, the same as a real zero reading.
	 */
	private int odometer;

	/**
	 * @return the dtcSAECode
	 */
	public String getDtcSAECode() {
		return dtcSAECode;
	}

	/**
	 * @param dtcSAECode
	 *            the dtcSAECode to set
	 */
	public void setDtcSAECode(String dtcSAECode) {
		this.dtcSAECode = dtcSAECode;
	}

	/**
	 * @return the dtcFailureType
	 */
	public String getDtcFailureType() {
		return dtcFailureType;
	}

	/**
	 * @param dtcFailureType
	 *            the dtcFailureType to set
	 */
	public void setDtcFailureType(String dtcFailureType) {
		this.dtcFailureType = dtcFailureType;
	}

	/**
	 * @return the module
	 */
	public String getModule() {
		return module;
	}

	/**
	 * @param module
	 *            the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Both OTACode accessors read and write otaStatusCode.
	 */
	public String getOTACode() {
		return otaStatusCode;
	}

	public void setOTACode(String otaStatusCode) {
		this.otaStatusCode = otaStatusCode;
	}

	/**
	 * @return the odometer
	 */
	public int getOdometer() {
		return odometer;
	}

	/**
	 * @param odometer
	 *            the odometer to set
	 */
	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}
	
}
