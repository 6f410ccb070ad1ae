/*
 * Callback a command invokes with the chosen hybrid function option.
 */
package com.melbevan.fdt.hmi.complextools.highvoltage.batteryhealth.commands;

public interface HVHybridFuncSelectCommandReceiver {
	
	void executeHybridFuncSelect(String hybridFuncOptionSelected);
}
