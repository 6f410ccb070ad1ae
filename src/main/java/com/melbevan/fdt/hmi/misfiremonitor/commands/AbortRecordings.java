/*
 * Command that, when executed against a recording management receiver, calls its abortRecord
 * method and returns no result.
 */
package com.melbevan.fdt.hmi.misfiremonitor.commands;

import com.melbevan.otx.command.AbstractCommand;

public class AbortRecordings extends AbstractCommand<MisfireMonitorRecordingMangementCommandReceiver, Void, RuntimeException> {

  @Override
  public Void execute(MisfireMonitorRecordingMangementCommandReceiver recordingDataCommandReceiver) {
    recordingDataCommandReceiver.abortRecord();
    return null;
  }
}
