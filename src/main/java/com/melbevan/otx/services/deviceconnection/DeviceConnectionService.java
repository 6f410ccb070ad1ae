package com.melbevan.otx.services.deviceconnection;

import com.melbevan.otx.services.deviceconnection.exception.BatteryVoltageException;
import com.bosch.vcmm.measurement.JMmApiInterface;
import com.melbevan.etis.runtime.services.vehicle.comms.core.api.DeviceConnectionProvider;
import com.melbevan.etis.runtime.services.vehicle.comms.core.exception.UnknownDeviceTypeException;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.services.deviceconnection.exception.DeviceConnectionException;
import com.melbevan.otx.services.deviceconnection.exception.TorchServiceException;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;

/**
 * Receiver of the device connection commands: the VCI and measurement connections shared by all
 * applications.
 */
public interface DeviceConnectionService {

    VehicleConnection getVehicleConnection(Class<?> deviceType, boolean keepOpen) throws VehicleConnectionException;

    void closeVehicleConnection();

    boolean checkVciConnection() throws DeviceConnectionException;

    void connectToVci(VCIDevice device, boolean baseConnection) throws DeviceConnectionException;

    VCIDevice getConnectedVci();

    DeviceConnection getVciConnection(boolean baseConnection) throws DeviceConnectionException;

    JMmApiInterface getMeasurementConnection(boolean keepOpen) throws DeviceConnectionException;

    void closeMeasurementConnection();

    VciConnectionType getVciConnectionType();

    void updateVciConnectionType(VciConnectionType type) throws UnknownDeviceTypeException;

    DeviceConnectionProvider obtainDeviceConnectionProvider(TrackedRequester requester);

    void pauseBatteryMonitor() throws BatteryVoltageException;

    void resumeBatteryMonitor();

    String readVinFromVehicle(VehicleConnection connection) throws VehicleConnectionException;

    /**
     * @return whether the connected VCI has a torch; a VCI without one answers false
     */
    default boolean isTorchSupported() throws TorchServiceException {
        return false;
    }

    /**
     * @return whether the torch of the connected VCI is lit
     */
    default boolean isTorchActive() throws TorchServiceException {
        return false;
    }

    /**
     * Switches the torch of the connected VCI on or off.
     *
     * @throws TorchServiceException when the connected VCI has no torch
     */
    default void setTorchActive(boolean active) throws TorchServiceException {
        throw new TorchServiceException("The connected VCI has no torch");
    }
}
