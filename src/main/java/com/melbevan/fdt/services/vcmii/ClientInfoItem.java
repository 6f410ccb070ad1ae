package com.melbevan.fdt.services.vcmii;

/**
 * One stored client info block, as listed by getClientInfoList.
 */
public interface ClientInfoItem {

	/**
	 * 
	 * @return Location of the client information.
	 */
	public long getClientInfoLocation();

	/**
	 * 
	 * @return Describes the user info block ID
	 */
	public String getClientInfoId();

	/**
	 * 
	 * @return Size of the client information file
	 */
	public long getFileSize();

}
