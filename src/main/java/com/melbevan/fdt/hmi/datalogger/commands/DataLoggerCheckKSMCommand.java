/*
 * Sends a key-state check to its receiver, choosing the check by the event the command was built
 * with. A rapid-data stop, negative response or no response event each goes to its matching check,
 * and the no-argument form checks the current key state. Each constructor sets at most one event
 * field, so exactly one branch runs and its boolean is returned.
 */
package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;
import com.melbevan.otx.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to check the KSM state of the module.
 *
 */
public class DataLoggerCheckKSMCommand extends
		AbstractCommand<DataLoggerCheckKSMCommandReceiver, Boolean, RuntimeException> {

	private static final Logger LOG = LoggerFactory.getLogger(DataLoggerCheckKSMCommand.class);
	private RapidDataStopEvent rapidDataStopEvent = null;
	private NegativeResponseEvent negativeResponseEvent = null;
	private NoResponseEvent noResponseEvent = null;
	
	
	
	public DataLoggerCheckKSMCommand(RapidDataStopEvent  rapidDataStopEvent) {
		this.rapidDataStopEvent = rapidDataStopEvent;
	}
	
	public DataLoggerCheckKSMCommand(NegativeResponseEvent  negativeResponseEvent) {
		this.negativeResponseEvent = negativeResponseEvent;
	}
	
	public DataLoggerCheckKSMCommand(NoResponseEvent  noResponseEvent) {
		this.noResponseEvent = noResponseEvent;
	}
	
	public DataLoggerCheckKSMCommand() {
		//empty
	}

	@Override
	public Boolean execute(DataLoggerCheckKSMCommandReceiver dataLoggerCheckKSMCommandReceiver) {
		boolean ksmValue = false;
		// The branch order only matters when a null event is passed to a constructor: that
		// instance then falls through to checkKeyState.
		if(rapidDataStopEvent != null  ){
			ksmValue = dataLoggerCheckKSMCommandReceiver.checkKSM(rapidDataStopEvent);
		}
		else if(negativeResponseEvent != null){
			ksmValue = dataLoggerCheckKSMCommandReceiver.checkKSMForNegativeResponse(negativeResponseEvent);
		}
		else if(noResponseEvent != null){
			ksmValue = dataLoggerCheckKSMCommandReceiver.checkKSMForNoResponse(noResponseEvent);
		}
		else{
			ksmValue = dataLoggerCheckKSMCommandReceiver.checkKeyState();
		}	

		return ksmValue;
	}

}
