/*
 * Callback a command invokes with the selected parameter info string.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands;

public interface HVParamInfoCommandReceiver {
	
	void executeParamInfo(String option);
}
