package com.melbevan.fdt.hmi.core.application;

/**
 * interface for an HMI application's host status bar
 */
public interface HmiApplicationHostStatusBar
{
	/**
	 * 
	 * @return - The Network Status bar for the host.
	 */
	public HmiApplicationHostNetworkStatusBar getApplicationHostNetworkStatusBar();

	/**
	 * 
	 * @return - The DealerServerStatusBar object
	 */
	public HmiApplicationHostDealerServerStatusBar getApplicationHostDealerServerStatusBar();
	
	/**
	 * Each getter returns one section of the host status bar: battery, VCI or memory.
	 */
	public HmiApplicationHostBatteryStatusBar getApplicationHostBatteryStatusBar();
	
	public HmiApplicationHostVCIStatusBar getApplicationHostVciStatusBar();

	public HmiApplicationHostMemoryStatusBar getApplicationHostMemoryStatusBar();
	
}
