/*
 * Stateless command that asks the receiver to disconnect its current device and returns null.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.otx.command.AbstractCommand;

public class DisconnectCurrentDevice extends AbstractCommand<DeviceListCommand, Void, RuntimeException> {

    @Override
    public Void execute(DeviceListCommand receiver) {
        receiver.disconnectCurrentDevice();
        return null;
    }
}
