/*
 * Carries a snapshot of the device list together with the currently selected device.
 */
package com.melbevan.fdt.services.deviceselection;

import java.util.List;

public interface DeviceListChangeEvent {
    List<DeviceDescription> getDeviceList();

    DeviceDescription getSelectedDevice();
}
