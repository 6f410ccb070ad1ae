package com.melbevan.fdt.hmi.turbovane.charger.commands;

/**
 * Implemented by the object PerformDataAcquisitionCommand runs on; called once per execution.
 */
public interface PerformDataAcqusitionCommandReceiver {
	
	/**
	 * This method will perform the data acquisition
	 */
	void performDataAcquisiton();
}
