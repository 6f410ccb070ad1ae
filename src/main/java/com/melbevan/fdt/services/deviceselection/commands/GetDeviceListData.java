/*
 * Command that passes the listener given at construction to the receiver's getDeviceListData. Any
 * list data therefore comes back through that listener rather than as a return value; execute
 * itself returns null.
 */
package com.melbevan.fdt.services.deviceselection.commands;

import com.melbevan.fdt.services.deviceselection.DeviceListChangeListener;
import com.melbevan.otx.command.AbstractCommand;

public class GetDeviceListData extends AbstractCommand<DeviceListCommand, Void, RuntimeException> {

    private final DeviceListChangeListener listener;

    public GetDeviceListData(DeviceListChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public Void execute(DeviceListCommand receiver) {
        receiver.getDeviceListData(listener);
        return null;
    }
}
