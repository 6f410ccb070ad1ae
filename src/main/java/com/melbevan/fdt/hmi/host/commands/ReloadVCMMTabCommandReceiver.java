package com.melbevan.fdt.hmi.host.commands;

/**
 * Called once per ReloadVCMMTabCommand execution.
 */
public interface ReloadVCMMTabCommandReceiver {

	/**
	 * Reload the Vehicle Configuration Tab and Unit Details Tab from the VCM(II) device
	 */
	void reloadVCMMtab();
}
