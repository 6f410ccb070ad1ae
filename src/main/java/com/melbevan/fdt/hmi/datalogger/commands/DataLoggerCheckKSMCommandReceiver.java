package com.melbevan.fdt.hmi.datalogger.commands;

import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NegativeResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.NoResponseEvent;
import com.melbevan.fdt.runtime.dataAcquisition.core.data.events.RapidDataStopEvent;

/**
 * Interface for command used to check KSM state.
 *
 */
public interface DataLoggerCheckKSMCommandReceiver {

	/**
	 *  Check the KSM status after a stop measurement event has occurred.
	 *  @param rapidDataStopEvent contains the reason for the stop measurement and vehicle status field
	 *  @return true is key state is off and false if it is not
	 */
	boolean checkKSM(RapidDataStopEvent  rapidDataStopEvent);
	
	/**
	 *  Check the KSM status after a Negative Response event has occurred.
	 *  @param negativeResponseEvent contains the reason for the stop measurement and vehicle status field set to offline
	 *  @return true is key state is off and false if it is not
	 */
	boolean checkKSMForNegativeResponse(NegativeResponseEvent  negativeResponseEvent);
	
	/**
	 *  Check the KSM status after a No Response event has occurred.
	 *  @param noResponseEvent contains the reason for the stop measurement and vehicle status field set to offline
	 *  @return true is key state is off and false if it is not
	 */
	boolean checkKSMForNoResponse(NoResponseEvent  noResponseEvent);

	/**
	 * Checks the key state with no triggering event. DataLoggerCheckKSMCommand calls this when it
	 * was created with the no-argument constructor, or with a null event in any other constructor.
	 */
	boolean checkKeyState();

	
}
