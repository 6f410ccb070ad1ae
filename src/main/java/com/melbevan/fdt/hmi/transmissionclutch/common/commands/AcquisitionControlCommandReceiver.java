/*
 * Operations that acquisition commands invoke on their receiver. Each returns a success flag
 * except stopRecord, which returns nothing.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

public interface AcquisitionControlCommandReceiver {
	public boolean play();	
	public boolean pause();	
	public boolean resume();
	public boolean stop();
	public boolean record(LiveDisplayConfiguration liveDisplayConfiguration);
	public void stopRecord(LiveDisplayConfiguration liveDisplayConfiguration, String reocrdingName);
	public boolean enableTriggers();	
	/**
	 * Identifies the recording to cancel by name alone, with no configuration.
	 */
	public boolean cancelTriggeredRecording(String recordingName);
}
