/*
 * Declares three response constants, OK_RETRY, SELECT and CANCEL, with no state or behavior.
 */
package com.melbevan.fdt.hmi.core.device;

public enum DeviceHandlingResponse {
	OK_RETRY,
	SELECT,
	CANCEL
	;
	
}
