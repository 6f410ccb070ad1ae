/*
 * Callbacks from MisfireMonitorRecordingLoaderWorker on its loader thread, in this order:
 * loadingStarted, then on success prepareHmi and one updateHmiData per sample, then
 * loadingComplete.
 */
package com.melbevan.fdt.hmi.misfiremonitor.playback;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.misfiremonitor.MMCylinderData;
import com.melbevan.fdt.hmi.misfiremonitor.recording.MisfireMonitorRecording;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

public interface MisfireMonitorRecordingLoaderWorkerListener {
    public void loadingStarted(String recordingFileName);

    public void prepareHmi(MisfireMonitorRecording recording,
            LiveDisplayConfiguration liveDisplayConfiguration);

    public void updateHmiData(MMCylinderData mmCylinderData);

    /**
     * recording is null when success is false, and the worker disposes it once this returns.
     */
    public void loadingComplete(boolean success, RecordingMetaVehicleFile recordingData,
            MisfireMonitorRecording recording);
}
