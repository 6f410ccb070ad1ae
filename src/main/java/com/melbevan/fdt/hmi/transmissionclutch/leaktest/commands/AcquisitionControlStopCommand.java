package com.melbevan.fdt.hmi.transmissionclutch.leaktest.commands;

/**
 * AcquisitionControlStopCommand for acquisition command for stopping the capture of data.
 * 
 * AcquisitionControlStopCommand class extends AcquisitionControlCommand and
 * defines the stop execution OR behavior
 */
public class AcquisitionControlStopCommand extends AcquisitionControlCommand {

	
	 /**
     * Stop Command to Acquisition core APIs.
     * 
      */
    @Override
    public Boolean execute(
            AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        
        // Returns the receiver's stop() result as is. No name or configuration is needed.
        return acquisitionControlCommandReceiver.stop();
       
    }

}
