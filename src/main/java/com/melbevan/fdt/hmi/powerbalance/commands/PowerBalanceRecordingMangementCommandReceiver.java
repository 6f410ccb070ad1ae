package com.melbevan.fdt.hmi.powerbalance.commands;

import com.melbevan.fdt.hmi.powerbalance.recording.PowerBalanceRecording;
import com.melbevan.otx.services.vehicle.model.RecordingMetadata;

/**
 * PowerBalanceRecordingMangementCommandReceiver.
 * <p>
 * This interface will handle Lifecycle-Management commands for the Power Balance tool.
 * </p>
 *
 */
public interface PowerBalanceRecordingMangementCommandReceiver
{
    /**
     * Start a playback recording for the PowerBalance tool. 
     *
     * @param recordingMetadata the recording metadata
     * @return the PowerBalance recording.
     */
    public PowerBalanceRecording openRecording(RecordingMetadata recordingMetadata);

    /**
     * Abort the current recording.
     */
    public void abortRecord();

}
