package com.melbevan.otx.services.deviceconnection.notifications;

import com.melbevan.otx.services.deviceconnection.VehicleConnectionState;
import com.melbevan.otx.services.deviceconnection.VehicleEventCode;

import javax.measure.Quantity;
import javax.measure.quantity.ElectricPotential;

/**
 * Pushed as VEHICLE_CONNECTION whenever the vehicle connection opens, closes or fails. The event
 * code is null for a plain connect with a battery reading.
 */
public class VehicleConnectionNotification {

    private final VehicleConnectionState connectionState;

    private final VehicleEventCode vehicleEventCode;

    private final Quantity<ElectricPotential> batteryVoltage;

    public VehicleConnectionNotification(VehicleConnectionState connectionState, VehicleEventCode vehicleEventCode,
            Quantity<ElectricPotential> batteryVoltage) {
        this.connectionState = connectionState;
        this.vehicleEventCode = vehicleEventCode;
        this.batteryVoltage = batteryVoltage;
    }

    public VehicleConnectionState getConnectionState() {
        return connectionState;
    }

    public VehicleEventCode getVehicleEventCode() {
        return vehicleEventCode;
    }

    public Quantity<ElectricPotential> getBatteryVoltage() {
        return batteryVoltage;
    }
}
