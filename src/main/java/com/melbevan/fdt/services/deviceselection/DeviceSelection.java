/*
 * Public entry point for device selection: read the selected device, register or unregister list
 * listeners, request list data, connect the preferred device, disconnect, and stop the service.
 */
package com.melbevan.fdt.services.deviceselection;

import com.melbevan.fdt.services.deviceselection.commands.DeviceConnectionResult;

public interface DeviceSelection {
    /**
     * Interface fields are implicitly public static final, so these strings are shared constants.
     */
    final String VCMII = "VCMII";
    final String VCMIII = "VCMIII";
    final String VCMM = "VCMM";
    final String J2534 = "J2534";

    DeviceDescription getSelectedDevice();

    void addDeviceListChangeListener(DeviceListChangeListener listener);

    void removeDeviceListChangeListener(DeviceListChangeListener listener);

    void getDeviceListData(DeviceListChangeListener listener);

    void stop();

    DeviceConnectionResult connectPreferredDevice();

    void disconnectCurrentDevice();

    boolean isVciDeviceStatus();
}
