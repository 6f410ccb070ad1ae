package com.melbevan.otx.services.deviceconnection.notifications;

import javax.measure.Quantity;
import javax.measure.quantity.ElectricPotential;

/**
 * Pushed as BATTERY_VOLTAGE with each battery reading; -2 V marks a paused monitor, null a failed
 * reading.
 */
public class BatteryVoltageNotification {

    private final Quantity<ElectricPotential> batteryVoltage;

    public BatteryVoltageNotification(Quantity<ElectricPotential> batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public Quantity<ElectricPotential> getBatteryVoltage() {
        return batteryVoltage;
    }
}
