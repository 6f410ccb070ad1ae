/*
 * Command that tells a recording-status receiver that recording has stopped, then returns null for
 * the Void result type.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchRecordingStoppedCommand
    extends AbstractCommand<TransmissionClutchRecordingStatusReceiver, Void, RuntimeException> {

  @Override
  public Void execute(TransmissionClutchRecordingStatusReceiver recordingStatusReceiver) {
    recordingStatusReceiver.recordingStopped();
    return null;
  }

}
