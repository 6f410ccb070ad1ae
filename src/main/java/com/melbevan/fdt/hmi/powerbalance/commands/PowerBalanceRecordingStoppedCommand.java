/*
 * Command that tells a status receiver a power balance recording has stopped, passing along the
 * metadata given at construction. The metadata is stored in a field and handed over as is, so
 * whatever the caller supplied, including null, reaches recordingStopped.
 */
package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

/**
 * PowerBalanceRecordingStoppedCommand
 * 
 *
 */
public class PowerBalanceRecordingStoppedCommand extends AbstractCommand<PowerBalanceRecordingStatusReceiver, Void, RuntimeException>
{
    private RecordingMetadata recordingMetadata;
    
    /**
     * PowerBalanceRecordingStoppedCommand constructor
     * 
     * @param recordingMetadata
     *          meta data associated with the recording that has been stopped
     */
    public PowerBalanceRecordingStoppedCommand(RecordingMetadata recordingMetadata)
    {
        this.recordingMetadata = recordingMetadata;
    }

    @Override
    public Void execute(PowerBalanceRecordingStatusReceiver recordingStatusReceiver)
    {
        recordingStatusReceiver.recordingStopped(recordingMetadata);
        return null;
    }
}
