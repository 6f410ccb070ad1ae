/*
 * hookUpData reports success as a boolean, which the circuit command ignores.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public interface TransmissionClutchCircuitCommandReceiver {
  public boolean hookUpData();
}
