/*
 * Supplies the Device that the device-object command hands back to its caller.
 */
package com.melbevan.fdt.hmi.host.commands;

import com.melbevan.fdt.services.vcmii.device.Device;

public interface GetVCIDeviceObjectCommandReceiver {

	Device getDevice();
}
