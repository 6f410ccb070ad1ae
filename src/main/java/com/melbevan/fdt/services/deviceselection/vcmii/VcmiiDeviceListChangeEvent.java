/*
 * Carries a device list and the selected entry together as one event. Both are stored as passed,
 * so the list is shared with whoever built the event rather than copied.
 */
package com.melbevan.fdt.services.deviceselection.vcmii;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;
import com.melbevan.fdt.services.deviceselection.DeviceListChangeEvent;

import java.util.List;

public class VcmiiDeviceListChangeEvent implements DeviceListChangeEvent {

	private final List<DeviceDescription> devices;
	private final DeviceDescription selected;

	public VcmiiDeviceListChangeEvent(final List<DeviceDescription> devices, final DeviceDescription selected) {
		this.devices = devices;
		this.selected = selected; 
	}

	public List<DeviceDescription> getDeviceList() {
		return devices;
	}

	public DeviceDescription getSelectedDevice() {
		return selected;
	}

}
