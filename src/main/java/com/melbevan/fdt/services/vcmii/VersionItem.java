package com.melbevan.fdt.services.vcmii;

/**
 * Version and date are raw longs here; VersionItem2 gives decoded strings instead.
 */
public interface VersionItem {

	/**
	 * 
	 * @return Name of the versioned component.
	 */
	public String getName();

	/**
	 * 
	 * @return The version of the client
	 */
	public long getVersion();

	/**
	 * 
	 * @return The creation date of the version
	 */
	public long getDate();

}
