/*
 * Command that keeps the metadata given at construction and, unlike the Void commands beside it,
 * returns the MisfireMonitorRecording built by the receiver's openRecording.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

public class OpenMisfireMonitorRecordingCommand extends
    AbstractCommand<MisfireMonitorRecordingMangementCommandReceiver, MisfireMonitorRecording, RuntimeException> {

  private RecordingMetadata recordingMetadata;

  public OpenMisfireMonitorRecordingCommand(RecordingMetadata recordingMetadata) {
    this.recordingMetadata = recordingMetadata;
  }

  @Override
  public MisfireMonitorRecording execute(MisfireMonitorRecordingMangementCommandReceiver recordingDataCommandReceiver) {
    // With MmRecordingCommandReceiver a missing configuration file is logged there and a recording
    // is still returned, so no exception reaches the caller.
    return recordingDataCommandReceiver.openRecording(recordingMetadata);
  }

}
