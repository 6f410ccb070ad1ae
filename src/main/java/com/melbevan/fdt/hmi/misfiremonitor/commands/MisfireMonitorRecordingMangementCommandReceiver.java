/*
 * Receiver contract behind OpenMisfireMonitorRecordingCommand and AbortRecordings: build a
 * recording from its metadata, or abort recording; MmRecordingCommandReceiver implements it.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

public interface MisfireMonitorRecordingMangementCommandReceiver {
  MisfireMonitorRecording openRecording(RecordingMetadata recordingMetadata);
  void abortRecord();
}
