/*
 * Orders device descriptions by device name with case-sensitive String.compareTo, so "A1" sorts
 * before "a1"; a null name throws.
 */
package com.melbevan.fdt.hmi.host.popups;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceSerialNumberComparer implements Comparator<DeviceDescription>, Serializable {
	private static final long serialVersionUID = -7681256386598105263L;

	@Override
	public int compare(DeviceDescription o1, DeviceDescription o2) {
		return ((o1.getDeviceName()).compareTo(o2.getDeviceName()));
	}
}
