/*
 * Performs the read and value update when that command executes.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public interface ReadDidAndUpdateValueCommandReceiver {

	public void readDidAndUpdateValues();
}
