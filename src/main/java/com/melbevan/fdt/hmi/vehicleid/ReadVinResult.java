/*
 * Outcome of a VIN read that is serialized to JSON for the page. It pairs an error code (0
 * success, 1 not allowed, -1 failed) with the VIN and an optional user message, all exposed
 * through getters.
 */
package com.melbevan.fdt.hmi.vehicleid;

public class ReadVinResult {
	
	public static final int READ_VIN_ERROR_NOT_ALLOWED = 1;
	public static final int READ_VIN_ERROR_SUCCESS =  0;
	public static final int READ_VIN_ERROR_FAILED = -1;
  
	/**
	 * Defaults to 0, so an instance built with no arguments reports success.
	 */
	private int errorCode = 0;
	private String vin = null;
	private String errorUserMessage = null;  

	public ReadVinResult() {
		
	}
	
	public ReadVinResult(int errorCode, String vin) {
		this.errorCode = errorCode;
		this.vin = vin;
	}	
	public int getErrorCode() {
		return errorCode;
	}

	
	public String getVin() {
		return vin;
	}
	
	public String getErrorUserMessage() {
		return errorUserMessage;
	}

	public void setErrorUserMessage(String errorUserMessage) {
		this.errorUserMessage = errorUserMessage;
	}

	@Override
    public String toString() {
        // The user message is left out of this text.
        return String.format("errorCode = %d, vin = %s", errorCode, vin);
    }
	
}
