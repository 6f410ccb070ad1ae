package com.melbevan.fdt.services.vcmii;

/**
 * Contains information about a PC side executable installed on the machine.
 * 
 * 
 *
 */
public interface AppPcItem {

	/**
	 * 
	 * @return The string advertised by the PC application
	 */
	public String getName();

	/**
	 * 
	 * @return The version of the PC application
	 */
	public long getVersion();

	/**
	 * 
	 * @return The date of the PC application in long format
	 */
	public long getDate();

	/**
	 * 
	 * @return For installation purposes only
	 */
	public long gethApp();

	/**
	 * 
	 * @return The Module type for the selected pc application
	 */
	public long gethModuleType();

}
