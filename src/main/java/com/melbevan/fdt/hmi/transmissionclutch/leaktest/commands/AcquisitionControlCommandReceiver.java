package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

/**
 * AcquisitionControlCommandReceiver, defines all the play, stop and record command to
 * Acquisition high level APIs
 */
public interface AcquisitionControlCommandReceiver {

    /**
     * Play command to start the plotting.
     * @return a boolean to start the plotting
     */
	boolean play();
	
	  /**
     * Pause command to stop plotting.
     * @return a boolean to stop the plotting
     */
	boolean pause();
	
	  /**
     * To resume the paused recording .
     * @return a boolean to resume  recording
     */
	boolean resume();
	
	 /**
     * Stop recording.
     * @return a boolean to stop  recording
     */
	boolean stop();
	
	 /**
     * To start recording.
     * @param liveDisplayConfiguration used for configuring the data.
     * @return a boolean to start the recording
     */
	boolean record(LiveDisplayConfiguration liveDisplayConfiguration);
	
	/**
     * Stops the recording with the given name.
     */
	void stopRecord(LiveDisplayConfiguration liveDisplayConfiguration, String recordingName);
	
	/**
     * Enable triggers for live display
     * @return boolean to enable triggers
     */
	boolean enableTriggers();
	
	/**
     * Remove triggers for live display
     * @param recordingName to cancel current recording
     */
	boolean cancelTriggeredRecording(String recordingName); 

}
