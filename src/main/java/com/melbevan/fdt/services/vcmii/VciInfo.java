package com.melbevan.fdt.services.vcmii;

/**
 * Module details from getModuleInfo. VciInfo3 carries these fields plus an alias and per-interface
 * flags.
 */
public interface VciInfo {

	/**
	 * 
	 * @return Ethernet connected device address
	 */
	String getEthernetAddr();

	/**
	 * @return Wireless connected device address
	 */
	String getWirelessAddr();

	/**
	 * 
	 * @return Bluetooth connected device address
	 */
	String getBluetoothAddr();

	/**
	 * 
	 * @return USB connected device address
	 */
	String getUsbAddr();

	/**
	 * 
	 * @return List of connected clients that exists inVCM.
	 */
	ClientInfo[] getClientInfos();
}
