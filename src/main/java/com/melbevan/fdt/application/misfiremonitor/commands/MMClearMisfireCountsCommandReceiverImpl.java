package com.melbevan.fdt.application.misfiremonitor.commands;

import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.hmi.misfiremonitor.commands.ClearMisfireCountsCommandReceiver;

/**
 * Thin adapter from the HMI clear command to the monitor. It holds no state, so every call reaches
 * clearCounts on the same monitor instance.
 */
public class MMClearMisfireCountsCommandReceiverImpl implements
		ClearMisfireCountsCommandReceiver {

	/**
	 * Misfire monitor Implementation class instance variable
	 */
	private final MisfireMonitorImpl misfireMonitorImpl;
	
	/**
	 * Parameterized constructor to initialize MisfireMonitorImpl instance variable
	 * @param misfireMonitorImpl
	 */
	public MMClearMisfireCountsCommandReceiverImpl(MisfireMonitorImpl misfireMonitorImpl) {
		this.misfireMonitorImpl = misfireMonitorImpl;	
	}
	
	/**
	 * This method is called to clear misfire count.
	 * calls the clearCounts method
	 */
	@Override
	public void clearMisfireCounts() {
		misfireMonitorImpl.clearCounts();
	}

}
