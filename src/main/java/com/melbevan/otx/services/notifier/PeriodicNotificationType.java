package com.melbevan.otx.services.notifier;

/**
 * The values the notifier polls and reports at a requested interval.
 */
public enum PeriodicNotificationType {
    J2534_USB_CONNECTION_STATUS,
    VEHICLE_BATTERY_VOLTAGE
}
