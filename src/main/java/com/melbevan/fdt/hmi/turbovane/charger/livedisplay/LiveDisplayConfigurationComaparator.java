package com.melbevan.fdt.hmi.turbovane.charger.livedisplay;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

/**
 * Comparator to compare two LiveDisplayConfiguration object
 */
class LiveDisplayConfigurationComaparator implements Comparator<LiveDisplayConfiguration>, Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(LiveDisplayConfiguration config1, LiveDisplayConfiguration config2) {
		// Blank times sort before numeric times; two blank times count as equal.
		if(StringUtils.isBlank(config1.getTime()) || StringUtils.isBlank(config2.getTime())) {
			return Boolean.compare(StringUtils.isBlank(config2.getTime()), StringUtils.isBlank(config1.getTime()));
		}
		
		// Times must be decimal long strings, otherwise parseLong throws NumberFormatException.
		// Sorting is ascending by time.
		long time1 = Long.parseLong(config1.getTime());
		long time2 = Long.parseLong(config2.getTime());
		return Long.compare(time1, time2);
	}
}
