/*
 * Command that asks the device list target to stop its device manager, returning nothing.
 */
package com.melbevan.fdt.services.vcmii.devicelist;

import com.melbevan.otx.command.AbstractCommand;

public class StopVcmiiDeviceManager extends AbstractCommand<VcmiiDeviceListCommand, Void, RuntimeException> {

    @Override
    public Void execute(VcmiiDeviceListCommand command) {
        command.stopDeviceManager();
        return null;
    }

}
