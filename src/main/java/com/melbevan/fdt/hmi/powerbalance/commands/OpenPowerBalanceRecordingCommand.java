/*
 * Command that opens a stored recording. The metadata given at construction is passed to the
 * receiver's openRecording, and the PowerBalanceRecording that the receiver returns becomes the
 * command's result.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

public class OpenPowerBalanceRecordingCommand
   extends AbstractCommand<PowerBalanceRecordingMangementCommandReceiver,
   PowerBalanceRecording, RuntimeException>
{
   /**
    * Fixed at construction and passed unchanged, null included, to the receiver.
    */
   private RecordingMetadata recordingMetadata;

   public OpenPowerBalanceRecordingCommand(RecordingMetadata recordingMetadata)
   {
      this.recordingMetadata = recordingMetadata;
   }

   @Override
   public PowerBalanceRecording execute(
      PowerBalanceRecordingMangementCommandReceiver recordingDataCommandReceiver)
   {
      return recordingDataCommandReceiver.openRecording(recordingMetadata);
   }
}
