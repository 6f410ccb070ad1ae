/*
 * Holds a VCI's ethernet, wireless, bluetooth and USB address strings plus its connected clients,
 * all replaced by setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ClientInfo;
import com.melbevan.fdt.services.vcmii.VciInfo;

public class VcmiiVciInfo implements VciInfo {
	public void setData( String eAddr, 
			String wAddr, 
			String bAddr, 
			String uAddr,
			VcmiiClientInfo clients[] ) {
		this.ethernetAddr   = eAddr;
		this.wirelessAddr   = wAddr;
		this.bluetoothAddr  = bAddr;
		this.usbAddr        = uAddr;
		// Copies the array so later changes to the caller's array do not reach this object. A null
		// array throws NullPointerException.
		this.clientInfos    = clients.clone();
	}
	
	private String          ethernetAddr;
	private String          wirelessAddr;
	private String          bluetoothAddr;
	private String          usbAddr;
	private VcmiiClientInfo clientInfos[]  = null;

	/** {@inheritDoc} */
	@Override
	public String getEthernetAddr() { return ethernetAddr; }
	
	/** {@inheritDoc} */
	@Override
	public String getWirelessAddr() { return wirelessAddr; }
	
	/** {@inheritDoc} */
	@Override
	public String getBluetoothAddr() { return bluetoothAddr; }
	
	/** {@inheritDoc} */
	@Override
	public String getUsbAddr() { return usbAddr; }
	
	/** {@inheritDoc} */
	@Override
	public ClientInfo[] getClientInfos() {
		// Returns a copy, or an empty array before any setData, so callers never receive null.
		return clientInfos != null ? clientInfos.clone() : new VcmiiClientInfo[0];
	}
}
