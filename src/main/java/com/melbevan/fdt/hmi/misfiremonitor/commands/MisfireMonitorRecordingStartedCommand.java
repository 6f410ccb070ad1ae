/*
 * Command that calls recordingStarted on a MisfireMonitorRecordingStatusReceiver; that method
 * comes from the inherited RecordingStatusReceiver contract, not this package's interface.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class MisfireMonitorRecordingStartedCommand
    extends AbstractCommand<MisfireMonitorRecordingStatusReceiver, Void, RuntimeException> {

  @Override
  public Void execute(MisfireMonitorRecordingStatusReceiver recordingStatusReceiver) {
    recordingStatusReceiver.recordingStarted();
    return null;
  }
}
