/*
 * Immutable event made of a device handle, a code and a subtype, each masked to its low 32 bits,
 * so -1 is stored as 4294967295.
 */
package com.melbevan.fdt.vcmii.api.jni;

public class VcmiiEvent {
	private final long deviceHandle;
	private final long code;
	private final long subtype;
	
	public VcmiiEvent( long deviceHandle, long code, long subtype ) {
		this.deviceHandle = deviceHandle & 0xFFFFFFFFL;
		this.code = code & 0xFFFFFFFFL;
		this.subtype = subtype & 0xFFFFFFFFL;
	}
	
	public long getDeviceHandle() {
		return deviceHandle;
	}
	public long getCode() {
		return code;
	}
	public long getSubtype() {
		return subtype;
	}
}
