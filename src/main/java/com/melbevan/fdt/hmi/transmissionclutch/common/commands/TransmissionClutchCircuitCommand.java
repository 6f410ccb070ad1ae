/*
 * Command that calls the receiver's hookUpData, drops its boolean result, and returns null for the
 * Void result type.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchCircuitCommand
    extends AbstractCommand<TransmissionClutchCircuitCommandReceiver, Void, RuntimeException> {

  @Override
  public Void execute(TransmissionClutchCircuitCommandReceiver receiver) throws RuntimeException {
    receiver.hookUpData();
    return null;
  }
}
