package com.melbevan.fdt.services.vcmii;

public interface VersionInfo {
	
	/**
	 * Argument to getFirmwareVersion. It is a separate type from VersionInfo2.VersionLocation
	 * despite the matching names.
	 */
	public enum VersionLocation {
		CLIENT,
		SERVER,
		UNKNOWN
	}
	
	/**
	 * 
	 * @return  Clients version in the VcmII.
	 */
	public VersionItem[] getClientVersionList();

	/**
	 * 
	 * @return Servers components versions.
	 */
	public VersionItem[] getServerVersionList();

	/**
	 * 
	 * @return The firmware version at the given location
	 */
	public VersionItem getFirmwareVersion(VersionLocation location);
}
