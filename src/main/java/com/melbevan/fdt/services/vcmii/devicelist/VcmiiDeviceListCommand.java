package com.melbevan.fdt.services.vcmii.devicelist;

/**
 * Target of the Start, Stop and GetDeviceManager commands; each calls one method.
 */
public interface VcmiiDeviceListCommand {
    /**
     * Creates and configures the underlying device manager.
     */
    void startDeviceManager();

    /**
     * Stops the underlying device manager.
     */
    void stopDeviceManager();

    /**
     * Passes the device manager to the given accessor.
     */
    void getDeviceManager(DeviceManagerAccessor accessor);
}
