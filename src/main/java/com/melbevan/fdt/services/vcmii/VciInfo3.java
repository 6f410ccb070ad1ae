package com.melbevan.fdt.services.vcmii;

/**
 * Module details from getModuleInfo3. Each flag getter returns one long packing nibble-wide
 * fields, 4 bits each. Every interface has interface state and configuration state nibbles, and
 * only the wifi flags add a security nibble. Extract fields by nibble mask rather than comparing
 * whole values.
 */
public interface VciInfo3 {

	/**
	 * 
	 * @return Ethernet connected device address
	 */
	public String getEthernetAddr();

	/**
	 * 
	 * @return Wireless connected device address
	 */
	public String getWirelessAddr();

	/**
	 * 
	 * @return Bluetooth connected device address
	 */
	public String getBluetoothAddr();

	/**
	 * 
	 * @return USB connected device address
	 */
	public String getUsbAddr();

	/**
	 * 
	 * @return List of connected clients that exists in VCM.
	 */
	public ClientInfo[] getClientInfos();

	/**
	 * 
	 * @return Alias name of the VCI
	 */
	public String getVciAlias();

	/**
	 * 
	 * @return Wifi flags consisting of wifi state of specific cell value extracted from the wifi nibble flags(Interface
	 *         state and Configuration state and Security nibbles).
	 */
	public long getWifiFlags();

	/**
	 * 
	 * @return Bluetooth flags consisting of Bluetooth state of specific cell value extracted from the bluetooth flags
	 *         (Interface state and Configuration state nibbles).
	 */
	public long getBtFlags();

	/**
	 * 
	 * @return Ethernet flags consisting of ethernet state of specific cell value extracted from the ethernet nibble
	 *         flags(Interface state and Configuration state nibbles).
	 */
	public long getEthFlags();

	/**
	 * 
	 * @return USB flags consisting of USB state of specific cell value extracted from the USB nibble flags (Interface
	 *         state and Configuration state nibbles).
	 */
	public long getUsbFlags();

}
