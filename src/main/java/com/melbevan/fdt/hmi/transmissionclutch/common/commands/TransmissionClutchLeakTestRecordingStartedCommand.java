/*
 * Command that tells a recording-status receiver that recording has started. It holds no state, so
 * nothing differs between instances.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.command.AbstractCommand;

public class TransmissionClutchLeakTestRecordingStartedCommand
    extends
      AbstractCommand<TransmissionClutchRecordingStatusReceiver, Void, RuntimeException> {

  @Override
  public Void execute(TransmissionClutchRecordingStatusReceiver recordingStatusReceiver) {
    recordingStatusReceiver.recordingStarted();
    return null;
  }

}
