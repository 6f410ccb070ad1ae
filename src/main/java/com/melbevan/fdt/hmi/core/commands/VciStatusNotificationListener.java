package com.melbevan.fdt.hmi.core.commands;

import com.melbevan.fdt.services.deviceselection.DeviceListChangeEvent;

/**
 * @see VciStatusNotificationControl#startNotification(VciStatusNotificationListener)
 *
 */
public interface VciStatusNotificationListener {
    /**
     * Handle the list change event
     */
    void listChanged(DeviceListChangeEvent list);
}
