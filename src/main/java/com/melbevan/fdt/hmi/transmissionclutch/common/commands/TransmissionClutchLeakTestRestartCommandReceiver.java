/*
 * Receives the flag that the restart command was built with when that command executes.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public interface TransmissionClutchLeakTestRestartCommandReceiver {

  public void handleDeviceError(boolean pvtError);

}
