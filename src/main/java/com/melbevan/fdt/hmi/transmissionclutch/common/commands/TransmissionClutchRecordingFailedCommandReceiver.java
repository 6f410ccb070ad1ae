/*
 * Invoked when the recording-failed command executes.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public interface TransmissionClutchRecordingFailedCommandReceiver {

  public void stopTransmissionApp();
}
