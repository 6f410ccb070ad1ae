package com.melbevan.fdt.hmi.core.vehicle;

/**
 * This class represents a listener for battery status notifications.
 *
 */
public interface BatteryStatusListener {
	
	/**
	 * BatteryStatusMonitor calls this once per registered listener for each voltage reading.
	 */
	public void batteryStatus(BatteryStatusEvent evt);
	
}
