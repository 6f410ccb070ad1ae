package com.melbevan.otx.services.deviceconnection;

import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;

/**
 * A device connection provider that can also keep the device explorer from opening when no device
 * is connected.
 */
public interface ExtendedDeviceConnectionProvider extends DeviceConnectionProvider {

    void setSuppressDeviceExplorerByDefault(boolean suppress);
}
