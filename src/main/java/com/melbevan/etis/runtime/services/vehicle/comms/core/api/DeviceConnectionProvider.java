package com.melbevan.etis.runtime.services.vehicle.comms.core.api;

/**
 * Hands out connections to the vehicle communication device that an application holds.
 */
public interface DeviceConnectionProvider {
}
