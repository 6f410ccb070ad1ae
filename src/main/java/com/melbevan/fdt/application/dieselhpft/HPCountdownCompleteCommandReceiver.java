package com.melbevan.fdt.application.dieselhpft;

import com.melbevan.fdt.hmi.dieselhpft.commands.CountdownCompleteCommandReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to represents a countdown complete receiver which is
 * invoked when countdown complete timer command is executed and records
 * that the countdown is complete.
 *
 *
 */
public class HPCountdownCompleteCommandReceiver implements
		CountdownCompleteCommandReceiver {

	private static final transient Logger LOG = LoggerFactory.getLogger(HPCountdownCompleteCommandReceiver.class);
	
	/**
	 * Set only by countdownComplete and never cleared, so an instance reports completion of one
	 * countdown for the rest of its life.
	 */
	private boolean bHMICalledBack = false;
	
	public HPCountdownCompleteCommandReceiver(){

	}
	
	public void waitForHMI(){

	}
	
	@Override
	public void countdownComplete() {
		bHMICalledBack = true;
	}
	
	/**
	 * Returns the countdown complete status.
	 *
	 * @return The Boolean flag indicating whether or not the countdown is complete. true if the countdown is complete,
	 * 		   false otherwise.
	 */
	public boolean isCountdownComplete(){
		return bHMICalledBack;
	}
}
