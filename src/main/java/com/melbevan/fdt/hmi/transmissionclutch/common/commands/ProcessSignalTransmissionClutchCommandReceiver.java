/*
 * Called when the process-signal command executes; that command drops the boolean return.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public interface ProcessSignalTransmissionClutchCommandReceiver {

	public boolean processSignal();

}
