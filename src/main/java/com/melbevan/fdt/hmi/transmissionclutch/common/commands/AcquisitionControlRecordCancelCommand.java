/*
 * Command that cancels a triggered recording by name, logs at trace level, and returns the
 * receiver's result as the command result.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcquisitionControlRecordCancelCommand extends AcquisitionControlCommand {
	
	private static final Logger LOG = LoggerFactory.getLogger(AcquisitionControlRecordCancelCommand.class);
	
	/**
	 * The constructor always overwrites this empty default, and nothing checks the argument for
	 * null.
	 */
	private String recordingName = "";
	
	public AcquisitionControlRecordCancelCommand(String recordingName){
		this.recordingName = recordingName;	
	}
    

	@Override
	public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
		LOG.trace("Transmission clutch : Executing command AcquisitionControlRecordCancelCommand...");
        return acquisitionControlCommandReceiver.cancelTriggeredRecording(recordingName);
	}
		
}
