package com.melbevan.fdt.services.vcmii;

/**
 * 
 * This structure is returned from getAutoWifiInfo()
 * 
 * 
 */
public interface AdaptInfoList {
	
	/**
	 * 
	 * @return  List of wireless adapters associated with the VCMII
	 */
	public AdaptInfoItem[] getAdaptInfoList();
			
	/**
	 * 
	 * @return TRUE if auto wifi is supported by the VCMII, FALSE if auto wifi
	 *         is NOT supported by the VCMII
	 */
	public boolean getAutoWifiSupported();

	/**
	 * 
	 * @return TRUE if auto wifi is enabled on the VCMII, FALSE if auto WIFI is
	 *         disabled
	 */
	public boolean getAutoWifiEnabled();
		
	/**
	 * 
	 * @return TRUE if manual scan is enabled on the VCMII, FALSE if manual scan
	 *         is disabled
	 */
	public boolean getManualScanEnabled();

	/**
	 * 
	 * @return TRUE if the wifi adapter is connected to the VCM II, otherwise
	 *         FALSE if the wifi adapter is not connected to the VCM II
	 */
	public boolean isWifiAdapterConnected(); 
	
	
}
