package com.melbevan.fdt.services.vcmii;

/**
 * One connected host in VciInfo or VciInfo3. getConnectTime holds milliseconds but as a String, so
 * parse it before doing arithmetic.
 */
public interface ClientInfo {
	/**
	 * 
	 * @return TRUE if associated host connection has ‘ownership’ of the VCMII
	 */
	boolean getIsOwner();

	/**
	 * @return Represents the current host connection type. Typical values are VEAT_CONNTYPE_USB and VEAT_CONNTYPE_WIFI.
	 */
	long getConnectionType();

	/**
	 * 
	 * @return interface type, value is interface enumeration
	 */
	long getConnectionInterface();

	/**
	 * 
	 * @return Represents the PC name or VCM serial number.
	 */
	String getClientName();

	/**
	 * 
	 * @return Tells how long the client has been connected in milliseconds
	 */
	String getConnectTime();

}
