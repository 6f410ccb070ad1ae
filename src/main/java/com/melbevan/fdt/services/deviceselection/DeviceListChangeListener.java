package com.melbevan.fdt.services.deviceselection;

/**
 * Also serves as the reply target of getDeviceListData, not only for registration.
 */
public interface DeviceListChangeListener {

    /**
     * When the list changes in you should get the the entire list not individual elements
     *
     * @param changeEvent this will be the full list.
     */
    void listChanged(DeviceListChangeEvent changeEvent);
}
