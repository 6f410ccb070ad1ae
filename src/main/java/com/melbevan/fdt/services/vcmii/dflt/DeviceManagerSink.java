/*
 * Receives one device event as handle, event code and sub-type.
 */
package com.melbevan.fdt.services.vcmii.dflt;

public interface DeviceManagerSink {
	public void dispatch(long deviceHandle, long eventCode, long subEventType);
}
