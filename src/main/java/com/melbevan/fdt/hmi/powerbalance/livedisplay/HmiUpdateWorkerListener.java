package com.melbevan.fdt.hmi.powerbalance.livedisplay;

/**
 * HMI Update worker listener interface.
 */
public interface HmiUpdateWorkerListener {

	/**
	 * Method used to define when views should be updated.
	 */
	void updateView();
}
