package com.melbevan.fdt.services.vcmii.devicelist;

import com.melbevan.fdt.services.vcmii.device.DeviceManager;

/**
 * Implemented by callers and handed over by GetDeviceManager when it runs.
 */
public interface DeviceManagerAccessor {
    /**
     * All access to the DeviceManager should occur from within this
     * callback.
     *
     * @param manager the device manager
     */
    void accessManager(DeviceManager manager);
}
