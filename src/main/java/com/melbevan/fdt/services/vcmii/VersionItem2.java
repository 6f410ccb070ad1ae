package com.melbevan.fdt.services.vcmii;

/**
 * Entry of the VersionInfo2 lists. Unlike VersionItem, every field is already a decoded string.
 */
public interface VersionItem2 {

	/**
	 * 
	 * @return Name of the application
	 */
	public String getAppName();

	/**
	 * 
	 * @return Associated version of the application
	 */
	public String getAppVersion();

	/**
	 * 
	 * @return branch of the application
	 */
	public String getAppBranch();

	/**
	 * 
	 * @return The creation date of the application
	 */
	public String getAppDate();

}
