/*
 * Command that captures a recording's metadata at construction and, on execution, passes it to the
 * receiver's recordingStopped callback.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

public class MisfireMonitorRecordingStoppedCommand
    extends AbstractCommand<MisfireMonitorRecordingStatusReceiver, Void, RuntimeException> {

  /**
   * Set once by the constructor and passed to recordingStopped as given, including when it is
   * null.
   */
  private RecordingMetadata recordingMetadata;

  public MisfireMonitorRecordingStoppedCommand(RecordingMetadata recordingMetadata) {
    this.recordingMetadata = recordingMetadata;
  }

  @Override
  public Void execute(MisfireMonitorRecordingStatusReceiver recordingStatusReceiver) {
    recordingStatusReceiver.recordingStopped(recordingMetadata);
    return null;
  }
}
