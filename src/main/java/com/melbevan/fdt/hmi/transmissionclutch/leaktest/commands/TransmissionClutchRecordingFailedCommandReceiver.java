/*
 * Receiver whose single method the recording-failed command calls.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

public interface TransmissionClutchRecordingFailedCommandReceiver{
	void stopTransmissionApp();
}
