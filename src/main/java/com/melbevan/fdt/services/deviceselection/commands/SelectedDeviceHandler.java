/*
 * Callback that receives the selected device's description from
 * DeviceListCommand.getSelectedDevice.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.fdt.services.deviceselection.DeviceDescription;

public interface SelectedDeviceHandler {

    void setDeviceDescription(DeviceDescription deviceDescription);
}
