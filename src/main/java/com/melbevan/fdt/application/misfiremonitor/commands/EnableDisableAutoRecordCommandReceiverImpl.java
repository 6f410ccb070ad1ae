/*
 * Adapts the HMI's auto-record command to the application side by forwarding each enable or
 * disable request, unchanged, to the misfire monitor instance supplied at construction.
 */
package com.melbevan.fdt.application.misfiremonitor.commands;

import com.melbevan.fdt.application.misfiremonitor.MisfireMonitorImpl;
import com.melbevan.fdt.hmi.misfiremonitor.commands.EnableDisableAutoRecordCommandReceiver;

public class EnableDisableAutoRecordCommandReceiverImpl implements EnableDisableAutoRecordCommandReceiver {

	private final MisfireMonitorImpl misfireMonitorImpl;
	
	public EnableDisableAutoRecordCommandReceiverImpl(MisfireMonitorImpl mmImpl) {
		misfireMonitorImpl = mmImpl;
	}
	
	@Override
	public void setAutoRecord(boolean enabled) {
		misfireMonitorImpl.setAutoRecordFromHMI(enabled);
	}
}
