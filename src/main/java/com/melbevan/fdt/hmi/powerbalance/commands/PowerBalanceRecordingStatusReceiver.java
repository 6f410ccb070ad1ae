package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.fdt.hmi.tools.commands.RecordingStatusReceiver;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

/**
 * PowerBalanceRecordingStatusReceiver.
 * <p>
 * Defines Recording Status notification commands for the PowerBalance Tool.
 * </p>
 *
 */
public interface PowerBalanceRecordingStatusReceiver extends RecordingStatusReceiver
{
    /**
     * Notify that the PowerBalance recording has been stopped.
     * 
     * @param recordingMetadata the recording metadata
     */
    public void recordingStopped(RecordingMetadata recordingMetadata);
}
