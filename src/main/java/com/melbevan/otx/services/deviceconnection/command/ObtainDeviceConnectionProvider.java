/*
 * Command that hands a TrackedRequester to its receiver and returns the DeviceConnectionProvider
 * the receiver builds for it.
 */
package com.melbevan.otx.services.deviceconnection.command;

import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.otx.services.deviceconnection.TrackedRequester;
import com.melbevan.otx.command.AbstractCommand;
import com.melbevan.otx.services.deviceconnection.DeviceConnectionService;

/**
 * The provider through which the vehicle communication core reaches the connected VCI.
 */
public class ObtainDeviceConnectionProvider extends AbstractCommand<DeviceConnectionService, DeviceConnectionProvider, RuntimeException> {

    private final TrackedRequester requester;

    public ObtainDeviceConnectionProvider(TrackedRequester requester) {
        this.requester = requester;
    }

    @Override
    public DeviceConnectionProvider execute(DeviceConnectionService receiver) throws RuntimeException {
        // The default service returns a new ExtendedDeviceConnectionProvider on every call, so two
        // executions give two distinct providers. Each of them writes the same
        // suppressDeviceExplorer flag on the service.
        return receiver.obtainDeviceConnectionProvider(requester);
    }
}
