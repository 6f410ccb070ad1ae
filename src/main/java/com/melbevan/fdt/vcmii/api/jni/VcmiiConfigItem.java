/*
 * Pairs a numeric config item id with its string value, both replaced by setData.
 */
package com.melbevan.fdt.vcmii.api.jni;

import com.melbevan.fdt.services.vcmii.ConfigItem;

public class VcmiiConfigItem implements ConfigItem {
	public void setData( long i, String v ) {
		this.item  = i;
		this.value = v;
	}
	
	/**
	 * Both fields are zero and null until setData runs.
	 */
	private long item;
	private String value;

	/** {@inheritDoc} */
	public long getConfigItem() { return item; }
	
	/** {@inheritDoc} */
	public String getConfigValue() { return value; }
}
