/*
 * Command that registers the listener given at construction on the DeviceListCommand receiver when
 * executed. Execute returns null because the result type is Void.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.otx.command.AbstractCommand;

public class AddDeviceListener extends AbstractCommand<DeviceListCommand, Void, RuntimeException> {

    private final DeviceListChangeListener listener;

    public AddDeviceListener(DeviceListChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Void execute(DeviceListCommand receiver) {

        receiver.addListener(listener);
        return null;
    }
}
