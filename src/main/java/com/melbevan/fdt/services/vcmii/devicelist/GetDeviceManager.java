/*
 * Command that hands a stored accessor to the device list target, which then passes it the device
 * manager.
 */
package com.melbevan.fdt.services.vcmii.devicelist;

import com.melbevan.otx.command.AbstractCommand;

/**
 * Command passing the device manager to an accessor.
 */
public class GetDeviceManager extends AbstractCommand<VcmiiDeviceListCommand, Void, RuntimeException> {

    private final DeviceManagerAccessor accessor;

    /**
     * @see DeviceManagerAccessor
     */
    public GetDeviceManager(DeviceManagerAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public Void execute(VcmiiDeviceListCommand command) {
        // Results reach the caller only through the accessor, since execute returns nothing.
        command.getDeviceManager(accessor);
        return null;
    }

}
