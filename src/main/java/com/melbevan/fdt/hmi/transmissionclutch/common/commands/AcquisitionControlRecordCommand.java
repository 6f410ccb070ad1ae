/*
 * Command that either starts a recording or finishes one, depending on a flag fixed at
 * construction.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

public class AcquisitionControlRecordCommand extends AcquisitionControlCommand {
	
	private LiveDisplayConfiguration liveDisplayConfiguration;
	private boolean isRecordingComplete = false;
	private String recordingName = "";
	
	public AcquisitionControlRecordCommand(LiveDisplayConfiguration liveDisplayConfiguration, String recordingName, boolean isRecordingComplete){
		this.liveDisplayConfiguration = liveDisplayConfiguration;
		
		this.isRecordingComplete = isRecordingComplete;
		this.recordingName = recordingName;
	}
	
	@Override
	public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
		// Stays true when finishing a recording, because stopRecord returns nothing, so only the
		// start branch can report failure.
		boolean isTrue = true;
		// Example: with the flag true, it calls stopRecord(config, name) and returns true. With
		// the flag false, it calls record(config), ignores the name, and returns record's result.
		if(isRecordingComplete){
			acquisitionControlCommandReceiver.stopRecord(liveDisplayConfiguration,recordingName);
		}
		else {
			isTrue = acquisitionControlCommandReceiver.record(liveDisplayConfiguration);
		}
		
		
		return isTrue;
	}
	
	

}
