/*
 * Declares two accessors, for a live display configuration and capture settings, and void
 * notifications for recording start, progress, stop, error and trigger clearing. No implementation
 * or call order is fixed here.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.util.Set;

/**
 * Define a set of Recording start/stop operations that are linked to the clutch diagnostic tool
 */
public interface RecordingOperations {
	
	public LiveDisplayConfiguration getRecordingLiveDisplayConfiguration();
	
	public CaptureSettings getCaptureSettings();
	
	public void recordingStarting(boolean restart);
	
	public void recordingStarted();
	
	public void recordingProgressUpdated(long newRelativeTime, long newTotalRecordingTime);
	
	public void recordingStopping();
	
	/**
	 * Receives a set of recording metafiles and, separately, a single metafile.
	 */
	public void recordingStopped(Set<RecordingMetaVehicleFile> recordingFiles, RecordingMetaVehicleFile recentRecordingMetafile);
	
	public void recordingError();
	
	public void clearingTrigger();
	
	public void setRecordingStartTimestamp(long timestamp);

}
