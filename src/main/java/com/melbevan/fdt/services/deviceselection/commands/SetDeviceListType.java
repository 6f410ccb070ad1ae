/*
 * Command that stores a type string and, on execute, passes it unchanged to the receiver's
 * setDeviceList, then returns null.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.otx.command.AbstractCommand;

public class SetDeviceListType extends AbstractCommand<DeviceListCommand, Void, RuntimeException> {

    private final String type;

    public SetDeviceListType(String type) {
        this.type = type;
    }

    @Override
    public Void execute(DeviceListCommand receiver) {
        receiver.setDeviceList(type);
        return null;
    }
}
