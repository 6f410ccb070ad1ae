/*
 * Command that asks its receiver to stop the transmission app. It carries no data and returns
 * null.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchRecordingFailedCommand
    extends AbstractCommand<TransmissionClutchRecordingFailedCommandReceiver, Void, RuntimeException> {

  @Override
  public Void execute(TransmissionClutchRecordingFailedCommandReceiver receiver) throws RuntimeException {
    receiver.stopTransmissionApp();
    return null;
  }

}
