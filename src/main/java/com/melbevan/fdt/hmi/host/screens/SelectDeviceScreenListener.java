/*
 * Receives the popup's close: whether to connect, plus the chosen device and instance names.
 */
package com.melbevan.fdt.hmi.host.screens;

public interface SelectDeviceScreenListener {
	
	public void onClose(boolean value, String deviceName, String instanceName);
}
