package com.melbevan.fdt.hmi.host.commands;

/**
 * Called once per RefreshUnitCommand. No result is reported back.
 */
public interface RefreshUnitCommandReceiver {

	/**
	 * Refresh the Unit data from the VCM II device
	 */
	void refreshUnit();
}
