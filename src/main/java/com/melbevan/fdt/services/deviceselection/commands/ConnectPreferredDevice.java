/*
 * Command for a connection request: execute asks the receiver to connect its preferred device and
 * report through the stored listener. It returns null rather than the result itself.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.otx.command.AbstractCommand;

public class ConnectPreferredDevice extends AbstractCommand<DeviceListCommand, Void, RuntimeException> {

    private final DeviceConnectionListener listener;

    public ConnectPreferredDevice(DeviceConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Void execute(DeviceListCommand receiver) {
        receiver.connectPreferredDevice(listener);
        return null;
    }
}
