/*
 * Counterpart to AddDeviceListener: execute hands the listener stored at construction to the
 * receiver's removeDeviceListener. It returns null, as the Void result type requires.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.otx.command.AbstractCommand;

public class RemoveDeviceListener extends AbstractCommand<DeviceListCommand, Void, RuntimeException> {

    private final DeviceListChangeListener listener;

    public RemoveDeviceListener(DeviceListChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Void execute(DeviceListCommand receiver) {

        receiver.removeDeviceListener(listener);
        return null;
    }
}
