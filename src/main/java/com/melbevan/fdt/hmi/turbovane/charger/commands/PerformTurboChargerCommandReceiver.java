package com.melbevan.fdt.hmi.turbovane.charger.commands;

/**
 * Receiver shared by PerformTurboChargerCommand and PerformTurboVaneRetest, each calling one
 * method.
 */
public interface PerformTurboChargerCommandReceiver {
	
	/**
	 * This method will perform the turbo vane test
	 */
	void performTurboVane();
	
	/**
	 * This method will perform the retest
	 */
	void performRetest();
}
