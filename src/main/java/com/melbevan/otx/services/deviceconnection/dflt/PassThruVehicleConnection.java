/*
 * Adapts one open PassThruDevice to both VehicleConnection and DeviceConnection, so the service
 * can hand the same object to vehicle-level and J2534-level callers. Both request methods call
 * device.transact and differ only in how an IOException is reported. The state, periodic-receiver
 * and battery calls go straight to the device, which DefaultDeviceConnectionService opens and
 * closes.
 */
package com.melbevan.otx.services.deviceconnection.dflt;

import com.melbevan.etis.runtime.vci.j2534.api.ErrorCode;
import com.melbevan.etis.runtime.vci.j2534.api.J2534Exception;
import com.melbevan.etis.runtime.vci.j2534.api.device.DeviceConnection;
import com.melbevan.otx.services.deviceconnection.VehicleConnection;
import com.melbevan.otx.services.deviceconnection.exception.VehicleConnectionException;
import com.melbevan.otx.services.vci.VCIDevice;

import java.io.IOException;
import java.util.Map;

import simulation.vci.PassThruDevice;

/**
 * The vehicle connection through an open pass-thru device.
 */
class PassThruVehicleConnection implements VehicleConnection, DeviceConnection {

    private final PassThruDevice device;

    /**
     * The identity under which the service opened the device, returned as given.
     */
    private final VCIDevice vciDevice;

    PassThruVehicleConnection(PassThruDevice device, VCIDevice vciDevice) {
        this.device = device;
        this.vciDevice = vciDevice;
    }

    @Override
    public Map<Integer, byte[]> sendRequest(int address, byte[] request) throws VehicleConnectionException {
        try {
            // The device's answer map is passed through; an IOException becomes a
            // VehicleConnectionException naming the address in hex, for example 7df for 0x7DF.
            return device.transact(address, request);
        } catch (IOException e) {
            throw new VehicleConnectionException("Request to module " + Integer.toHexString(address) + " failed", e);
        }
    }

    /** The same request as {@link #sendRequest}, failing as a J2534 device does when the device is gone. */
    @Override
    public Map<Integer, byte[]> transmit(int address, byte[] request) throws J2534Exception {
        try {
            return device.transact(address, request);
        } catch (IOException e) {
            // Every IOException maps to ERR_DEVICE_NOT_CONNECTED whatever its cause, and only its
            // message is kept.
            throw new J2534Exception(ErrorCode.ERR_DEVICE_NOT_CONNECTED.getCode(), e.getMessage());
        }
    }

    @Override
    public void setPeriodicReceiver(int address, java.util.function.BiConsumer<byte[], Long> receiver) {
        // Registration is left entirely to the device, and nothing is stored here.
        device.setPeriodicReceiver(address, receiver);
    }

    @Override
    public VCIDevice getVciDevice() {
        return vciDevice;
    }

    @Override
    public boolean isOpen() {
        // Reflects the device's own state, which DefaultDeviceConnectionService checks before
        // reusing this connection.
        return device.isOpen();
    }

    /** The battery voltage in millivolts, or -1 when the device cannot read it. */
    @Override
    public int getVehicleBatteryVoltage() {
        try {
            // Any IOException becomes -1, which the service treats as no reading and as below the
            // minimum voltage.
            return device.readBatteryVoltage();
        } catch (IOException e) {
            return -1;
        }
    }
}
