/*
 * Describes one connected client: an owner flag, connection type and interface, a client name and
 * a connect time, all set by setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ClientInfo;

public class VcmiiClientInfo implements ClientInfo {
	public void setData(boolean isOwner,  
			  long connectionType, 
			  long connectionInterface, 
			  String clientName, 
			  String connectTime ) {
		this.isOwner          = isOwner;
		// The mask and int cast keep the low 32 bits as a signed value widened back to long, so
		// 0xFFFFFFFF reads back as -1, not 4294967295.
		this.connectionType   = (int) (connectionType  & 0xFFFFFFFFL);
		this.connectionIface  = (int) (connectionInterface  & 0xFFFFFFFFL);
		this.clientName       = clientName;
		this.connectTime      = connectTime;
	}

	/**
	 * Defaults are false, zero and empty strings until setData runs.
	 */
	private boolean   isOwner          = false;
	private long      connectionType   = 0; 
	private long      connectionIface  = 0;
	private String    clientName       = "";
	private String    connectTime      = "";

	/** {@inheritDoc} */
	public boolean getIsOwner() { return isOwner; }
	
	/** {@inheritDoc} */
	public long getConnectionType() { return connectionType; }
	
	/** {@inheritDoc} */
	public long getConnectionInterface() { return connectionIface; }
	
	/** {@inheritDoc} */
	public String getClientName() { return clientName; }
	
	/** {@inheritDoc} */
	public String getConnectTime() { return connectTime; }
}
