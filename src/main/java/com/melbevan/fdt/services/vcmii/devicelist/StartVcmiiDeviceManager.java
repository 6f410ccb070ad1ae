/*
 * Command that asks the device list target to create and configure its device manager, and returns
 * nothing.
 */
package com.melbevan.fdt.services.vcmii.devicelist;

import com.melbevan.otx.command.AbstractCommand;

public class StartVcmiiDeviceManager extends AbstractCommand<VcmiiDeviceListCommand, Void, RuntimeException> {
    @Override
    public Void execute(VcmiiDeviceListCommand vcmiiDeviceListCommand) {
        vcmiiDeviceListCommand.startDeviceManager();
        return null;
    }
}
