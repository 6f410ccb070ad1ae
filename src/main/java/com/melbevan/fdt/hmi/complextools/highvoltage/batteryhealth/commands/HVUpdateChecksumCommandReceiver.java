/*
 * Receiver for checksum updates, plus a hook to record exceptions.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands;

public interface HVUpdateChecksumCommandReceiver {
	
	void updateChecksum(String arrayArguments);
	
	void saveLastException(Exception e);
}
