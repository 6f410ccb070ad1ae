package com.melbevan.fdt.services.vcmii;

/**
 * The VersionInfo structure is used to retrieve client and server version
 * information.
 * 
 * 
 * 
 */
public interface VersionInfo2 {

	/**
	 * 
	 * @return Client version array
	 */
	public VersionItem2[] getClientVersionList();

	/**
	 * 
	 * @return Server version array
	 */
	public VersionItem2[] getServerVersionList();
	
	/**
	 * Distinct from VersionInfo.VersionLocation; the two enums are not interchangeable.
	 */
	public enum VersionLocation {
		CLIENT,
		SERVER,
		UNKNOWN
	}

}
