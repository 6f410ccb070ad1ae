/*
 * Recording status contract that extends RecordingStatusReceiver with a stop notification carrying
 * the stopped recording's metadata.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.fdt.hmi.tools.commands.RecordingStatusReceiver;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

public interface MisfireMonitorRecordingStatusReceiver extends RecordingStatusReceiver {

  void recordingStopped(RecordingMetadata recordingMetadata);

}
