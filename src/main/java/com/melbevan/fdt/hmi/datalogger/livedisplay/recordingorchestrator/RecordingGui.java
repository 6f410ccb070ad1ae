package com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator;

import com.melbevan.fdt.application.core.utils.RecordingMetaVehicleFile;
import com.melbevan.fdt.hmi.tools.common.CaptureSettings;
import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.util.Set;

/**
 * Interface to be used by {@code RecordingOrchestrator} to comunicate with GUI components.<Br>
 * All interface methods must be called from the UI thread.
 */
public interface RecordingGui
{
	/**
	 * Returns the Live Configuration which defines which signal GUI should collect data from and
	 * the rate at which it should sample them.<br>
	 * Signals can be allocated to more than one scope in which case they will appear as traces on both scopes.
	 * An empty configuration (no scopes, no signals) must be returned to inhibit recording.
	 * @return LiveDisplayConfiguration
	 */
	LiveDisplayConfiguration getRecordingLiveDisplayConfiguration();
	
	
	/**
	 * Used to determine settings for a recording: Duration, Recording Mode(Normal/Trigger/Manual),
	 * Triggers and a mapping between triggers and the MMs which they belong.
	 * @return CaptureSettings
	 */
	CaptureSettings getCaptureSettings();
	
	/**
	 * Will be called where there are no traces[ie. no signals with data].
	 * Allows updating of GUI elements whilst waiting for new recording data.
	 * @param isContinousRecording Notifies GUI of whether manual recording will halt automatically
	 */
	void recordingStarting(boolean isContinousRecording);

	/**
	 * Will be called where traces are showing.
	 * Allows updating of GUI elements whilst recording is taking place.
	 */
	void recordingStarted();

	
	/**
	 * Will be called periodically during data recording.
	 * Allows updating of GUI elements to indicate recording is progressing,
	 * @param timeElapsed in ms of data recorded so far
	 * @param recordingTotalTime Target recording time or 0 when there is none.
	 */
	void recordingProgressUpdated(long timeElapsed, long recordingTotalTime);
	
	
	/**
	 * Will be called once recording starts to halt & before any data processing occurs.
	 * Allows updating of GUI elements whilst recording data is being collected/processed.
	 */
	void recordingStopping();
	
	
	/**
	 * Will be called after recording has stopped & timestamps are populated.
	 * Will pass in one or more RecordingMetaFiles (i.e. the resultant of the recording) which the GUI 
	 * will then use to extract meta data and forward it to FileManager.
	 * Allows updating GUI elements post recording.
	 * @param recordings RecordingMetaFile required to extract the recording parameters such as time/date stamp, etc.
	 * @param cfrRecording RecordingMetaFile for the recording from the CFR VFC
	 */
	void recordingStopped(Set<RecordingMetaVehicleFile> recordings, RecordingMetaVehicleFile cfrRecording);
	
	
	/**
	 * Indicate to GUI to reset itself if an error occurred.
	 */
	void recordingError();
	
	
	/**
	 * Trigger LED gets reset everytime the trigger is cleared, even if the end trigger event occurs
	 * before the next trigger event to start a recording and so The LED must be reset independently.
	 */
	void clearingTrigger();


	/**
	 * Passes start of recording timestamp which is used to separate the trace from existing recordings.
	 * @param startTimeStampMillis start of the recording in milliseconds
	 */
	void setRecordingStartTimestamp(long startTimeStampMillis);
}
