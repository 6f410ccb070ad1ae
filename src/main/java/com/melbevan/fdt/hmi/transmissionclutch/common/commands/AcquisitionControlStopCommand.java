/*
 * Command that stops acquisition and passes the receiver's success flag back unchanged.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.commands;

public class AcquisitionControlStopCommand extends AcquisitionControlCommand {
	

	@Override
	public Boolean execute(AcquisitionControlCommandReceiver acquisitionControlCommandReceiver) {
        return acquisitionControlCommandReceiver.stop();
	}		
}
