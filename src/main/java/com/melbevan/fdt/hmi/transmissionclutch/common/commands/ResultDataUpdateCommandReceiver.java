/*
 * Runs the result update when that command executes.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public interface ResultDataUpdateCommandReceiver {
	
	public void updateResultValue();
}
