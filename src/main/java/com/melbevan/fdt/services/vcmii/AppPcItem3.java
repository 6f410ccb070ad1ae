package com.melbevan.fdt.services.vcmii;

/**
 * PC application entry returned by getAppsPc3. Unlike AppPcItem, version and date come as decoded
 * strings, and a branch name is added.
 */
public interface AppPcItem3 {

	/**
	 * 
	 * @return the Name of the App Handle
	 */
	public String getHandle();

	/**
	 * 
	 * @return The Name of the application
	 */
	public String getName();

	/**
	 * 
	 * @return The Application version as a decoded string
	 */
	public String getAppVersion();

	/**
	 * 
	 * @return The Branch name of the application
	 */
	public String getBranchName();

	/**
	 * 
	 * @return The Date of the application build
	 */
	public String getAppDate();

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
