package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

/**
 * ProcessSignalTransmissionClutchCommandReceiver interface. This is implemented to process
 * the Signal value
 *
 */

public interface ProcessSignalTransmissionClutchCommandReceiver{

	/**
	 * Will update the signals.
	 * @return boolean specifying whether the value is received or not.
	*/
    boolean processSignal();
}
