package com.melbevan.fdt.services.vcmii;

/**
 * One entry from getConfigItems: a numeric id paired with a string value.
 */
public interface ConfigItem {

	/**
	 * 
	 * @return The config item id
	 */
	public long getConfigItem();

	/**
	 * 
	 * @return The config item value
	 */
	public String getConfigValue();

}
