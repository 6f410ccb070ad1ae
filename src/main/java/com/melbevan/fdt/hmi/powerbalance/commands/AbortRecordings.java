/*
 * Command that, when executed against a recording management receiver, asks it to abort recording
 * and returns no result.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;

public class AbortRecordings extends AbstractCommand<PowerBalanceRecordingMangementCommandReceiver, Void, RuntimeException>
{

   @Override
   public Void execute(PowerBalanceRecordingMangementCommandReceiver recordingDataCommandReceiver) {
      recordingDataCommandReceiver.abortRecord();
      return null;
   }
   
}
